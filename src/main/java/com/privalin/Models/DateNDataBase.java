/*
 * Holds three int values, one each for area, city and business database updates, set together by
 * the constructor and read or changed one at a time through getters and setters.
 */
package com.privalin.Models;

public class DateNDataBase {
    private int areadatabaseupdate = 0;

    public DateNDataBase(int areadatabaseupdate, int citydatabaseupdate, int businessdatabaseupdate) {
        this.areadatabaseupdate = areadatabaseupdate;
        this.citydatabaseupdate = citydatabaseupdate;
        this.businessdatabaseupdate = businessdatabaseupdate;
    }

    /**
     * Field initialisers run before the constructor body, so these 0 defaults are always
     * overwritten by the constructor arguments.
     */
    private int citydatabaseupdate = 0;
    private int businessdatabaseupdate = 0;
    public int getAreadatabaseupdate() {
        return areadatabaseupdate;
    }

    public void setAreadatabaseupdate(int areadatabaseupdate) {
        this.areadatabaseupdate = areadatabaseupdate;
    }

    public int getCitydatabaseupdate() {
        return citydatabaseupdate;
    }

    public void setCitydatabaseupdate(int citydatabaseupdate) {
        this.citydatabaseupdate = citydatabaseupdate;
    }

    public int getBusinessdatabaseupdate() {
        return businessdatabaseupdate;
    }

    public void setBusinessdatabaseupdate(int businessdatabaseupdate) {
        this.businessdatabaseupdate = businessdatabaseupdate;
    }
}
