/*
 * Holds a coupon's terms read-only: its value, its state, the order type and minimum order it
 * applies to, and its validity window.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A coupon: type 1 takes off amount (yuan), type 2 multiplies by discount (e.g. 0.85); state 1
 * valid, 2 used. Dates are "yyyy-MM-dd HH:mm:ss" or empty.
 */
public class CouponInfo implements Serializable {
    private String couponNumber;
    private int type;
    /**
     * Used with type 1: an amount of 10 takes a 100-yuan fare to 90.
     */
    private int amount;
    /**
     * Used with type 2: a 100-yuan fare times 0.85 comes to 85 yuan.
     */
    private double discount;
    private int state;
    private int availableOrderType;
    private String validFrom;
    private String validUntil;
    private int minOrderAmount;
    private String availablePeriod;

    public String getCouponNumber() {
        return couponNumber;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public double getDiscount() {
        return discount;
    }

    public int getState() {
        return state;
    }

    public int getAvailableOrderType() {
        return availableOrderType;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public int getMinOrderAmount() {
        return minOrderAmount;
    }

    public String getAvailablePeriod() {
        return availablePeriod;
    }
}
