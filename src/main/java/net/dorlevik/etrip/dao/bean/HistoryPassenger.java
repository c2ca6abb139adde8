/*
 * Holds one booked-for passenger's mobile and name as plain get/set properties, with no checks, so
 * either may be null.
 */
package net.dorlevik.etrip.dao.bean;

/**
 * A passenger the user booked for (table history_passenger).
 */
public class HistoryPassenger {
    private String mobile;
    private String name;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
