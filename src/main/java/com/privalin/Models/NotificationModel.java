package com.privalin.Models;

import java.io.Serializable;

/**
 * One request of the notifications list (an entry of listnotifications, or the details of a push):
 * made by the user's business (type 1, a purchase) or asked of it (type 0, a sale). The name, shop
 * name and logo are the other party's. Passed between the list and APICallActivity in intents.
 */
public class NotificationModel implements Serializable {
    private String requestID, businessid, name, shopeName, business_logo, amount, status, rating,
            review, acceptusername, accepted_user_id, date_created;
    private int type;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopeName() {
        return shopeName;
    }

    public void setShopeName(String shopeName) {
        this.shopeName = shopeName;
    }

    public String getBusiness_logo() {
        return business_logo;
    }

    public void setBusiness_logo(String business_logo) {
        this.business_logo = business_logo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** "0" pending, "2" declined, "3" completed (the list also names 1, 4 and 5). */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** 1 purchase (the user's business asked), 0 sale (asked of it). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** "0" until rated. */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getAcceptusername() {
        return acceptusername;
    }

    public void setAcceptusername(String acceptusername) {
        this.acceptusername = acceptusername;
    }

    public String getAccepted_user_id() {
        return accepted_user_id;
    }

    public void setAccepted_user_id(String accepted_user_id) {
        this.accepted_user_id = accepted_user_id;
    }

    /** "yyyy-MM-dd HH:mm:ss" as the server sends it. */
    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }
}
