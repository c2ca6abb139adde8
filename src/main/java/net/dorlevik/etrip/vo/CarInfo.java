/*
 * Holds one car's number, type, model, company, position and heading as read-only fields. It is
 * Serializable, so it can travel whole, for example as an Intent extra.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A car as the server reports it. lat/lon are WGS-84.
 */
public class CarInfo implements Serializable {
    private String carNo;
    private int carType;
    private String carModel;
    private String companyName;
    /**
     * With no setters, these coordinates can only come from how the object is created, never from
     * app code.
     */
    private double lat;
    private double lon;
    private float direction;

    public String getCarNo() {
        return carNo;
    }

    public int getCarType() {
        return carType;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getDirection() {
        return direction;
    }
}
