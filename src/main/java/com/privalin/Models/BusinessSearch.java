/*
 * Holds one business from a search reply as plain strings that are filled through the setters and
 * read back through the getters. Every field is a String or a boolean, so default Java
 * serialization carries the whole object inside an intent with no custom code. The one piece of UI
 * state, isShown, sits beside the server data and is changed only through setIsShown.
 */
package com.privalin.Models;

import java.io.Serializable;

/**
 * One business of a search reply (searchBuisness), passed from Search to SearchResultActivity in the
 * intent; isShown tells whether its row is expanded in the result list.
 */
public class BusinessSearch implements Serializable {
    /**
     * Numbers such as rating and the two balances are kept as the text received, so any arithmetic
     * or formatting has to parse them first. A field whose setter is never called stays null.
     */
    private String id, businessid, name, email, profile_pic, business_logo, contactNumber, bus_type, bus_name,
            phone, address, rating, credit_balance, debit_balance;
    /**
     * Starts false by Java's default, so a newly built object describes a collapsed row until
     * setIsShown(true) is called.
     */
    private boolean isShown;

    public void setId(String id) {
        this.id = id;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getBusiness_logo() {
        return business_logo;
    }

    public void setBusiness_logo(String business_logo) {
        this.business_logo = business_logo;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public String getBus_name() {
        return bus_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setCredit_balance(String credit_balance) {
        this.credit_balance = credit_balance;
    }

    public String getDebit_balance() {
        return debit_balance;
    }

    public void setDebit_balance(String debit_balance) {
        this.debit_balance = debit_balance;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * The setter is named setIsShown rather than setShown, so code that looks for the usual bean
     * form of the getter isShown will not pair the two.
     */
    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }
}
