package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The running fare of an order. amount is in yuan, feeMile in km, feeTime in seconds.
 */
public class FeeInfo implements Serializable {
    private double amount;
    private Integer tips;
    private Integer serviceCost;
    private double feeMile;
    private int feeTime;
    private double lat;
    private double lon;

    public double getAmount() {
        return amount;
    }

    public Integer getTips() {
        return tips;
    }

    public Integer getServiceCost() {
        return serviceCost;
    }

    public double getFeeMile() {
        return feeMile;
    }

    public int getFeeTime() {
        return feeTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
