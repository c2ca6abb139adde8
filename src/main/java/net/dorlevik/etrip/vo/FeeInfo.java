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

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Integer getTips() {
        return tips;
    }

    public void setTips(Integer tips) {
        this.tips = tips;
    }

    public Integer getServiceCost() {
        return serviceCost;
    }

    public void setServiceCost(Integer serviceCost) {
        this.serviceCost = serviceCost;
    }

    public double getFeeMile() {
        return feeMile;
    }

    public void setFeeMile(double feeMile) {
        this.feeMile = feeMile;
    }

    public int getFeeTime() {
        return feeTime;
    }

    public void setFeeTime(int feeTime) {
        this.feeTime = feeTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
