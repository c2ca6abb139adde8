package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A coupon: type 1 takes off amount (yuan), type 2 multiplies by discount (e.g. 0.85); state 1 valid, 2 used. Dates are "yyyy-MM-dd HH:mm:ss" or empty.
 */
public class CouponInfo implements Serializable {
    private String couponNumber;
    private int type;
    private int amount;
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

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAvailableOrderType() {
        return availableOrderType;
    }

    public void setAvailableOrderType(int availableOrderType) {
        this.availableOrderType = availableOrderType;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public int getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(int minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getAvailablePeriod() {
        return availablePeriod;
    }

    public void setAvailablePeriod(String availablePeriod) {
        this.availablePeriod = availablePeriod;
    }
}
