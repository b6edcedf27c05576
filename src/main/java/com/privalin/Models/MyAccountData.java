/*
 * Holds the text fields of one account-list row plus a transDate that drives its natural ordering,
 * so a list of these can be sorted directly with Collections.sort or with a reversed comparator.
 * Only transDate and isShown are not strings; currentdate is a separate string and plays no part
 * in the comparison.
 */
package com.privalin.Models;

import java.io.Serializable;
import java.util.Date;

/**
 * One transaction of the My Account list. Ordered by transDate, a missing date counting as the
 * oldest, so that Collections.reverseOrder() puts the newest first and undated rows last.
 */
public class MyAccountData implements Serializable, Comparable<MyAccountData> {

    private String type, fullname, business_name, balance, address, city, area, subUserName, phoneNumber, currentdate;
    /**
     * May be null; compareTo handles that case without throwing.
     */
    private Date transDate;
    private boolean isShown;

    @Override
    public int compareTo(MyAccountData other) {
        // Two undated rows compare equal (0), and an undated row is less than any dated one, so
        // comparing an undated row with a dated one gives -1.
        if (transDate == null)
            return other.transDate == null ? 0 : -1;
        // This mirrors the case above so the ordering stays antisymmetric: a dated row against an
        // undated one gives 1.
        if (other.transDate == null)
            return 1;
        // When both rows are dated, Date.compareTo orders them by milliseconds. Two rows at the
        // same instant tie, and since Collections.sort is stable they keep their input order.
        return transDate.compareTo(other.transDate);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSubUserName() {
        return subUserName;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTransDate(Date transDate) {
        this.transDate = transDate;
    }

    public String getCurrentdate() {
        return currentdate;
    }

    public void setCurrentdate(String currentdate) {
        this.currentdate = currentdate;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }
}
