/*
 * Pairs a rider's phone number with a name; both are fixed by the constructor, never change
 * afterwards, and either may be null.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * Who rides: a phone number and a name.
 */
public class HistoryPassengerInfo implements Serializable {
    private String mobile;
    private String name;

    public HistoryPassengerInfo(String mobile, String name) {
        this.mobile = mobile;
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
