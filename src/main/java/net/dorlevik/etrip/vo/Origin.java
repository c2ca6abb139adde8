/*
 * Holds a place as a mutable value: a full address, a short name and a point. Every field has a
 * setter, so one object can be updated field by field.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A place: the start, the destination or a search result. Coordinates are BD-09 (the map's).
 */
public class Origin implements Serializable {
    private String address;
    private String addressName;
    /**
     * pointLat and pointLon are primitives, so a place never given a point sits at 0,0 rather than
     * being null.
     */
    private double pointLat;
    private double pointLon;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public double getPointLat() {
        return pointLat;
    }

    public void setPointLat(double pointLat) {
        this.pointLat = pointLat;
    }

    public double getPointLon() {
        return pointLon;
    }

    public void setPointLon(double pointLon) {
        this.pointLon = pointLon;
    }
}
