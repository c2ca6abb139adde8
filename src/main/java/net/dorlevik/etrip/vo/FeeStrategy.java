/*
 * Carries one car type's fare rules as a value that only exposes getters. Every field is a boxed
 * Integer or Float, so any rule can be null when absent, and unboxing one without a check throws
 * NullPointerException. Day and night prices are kept as separate fields side by side.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The fare rules of a car type. Prices in yuan, distances in km, freeWait in seconds,
 * timeMin/timeMax in minutes from midnight (the day window).
 */
public class FeeStrategy implements Serializable {
    private Integer carType;
    private Float startPrice;
    private Float startMile;
    private Float unitPrice;
    private Float timePrice;
    private Float emptyMile;
    private Float emptyExCost;
    private Float nightStartPrice;
    private Float nightUnitPrice;
    private Float nightEmptyExCost;
    private Integer freeWait;
    private Integer lowSpeed;
    /**
     * Minutes from midnight: 6:00 is 6 × 60 = 360 and 23:00 is 23 × 60 = 1380, so a full day spans
     * 0 to 1439.
     */
    private Integer timeMin;
    private Integer timeMax;
    private Float retainerFee;
    /**
     * The tip settings are Integers while the prices are Floats, so tip amounts are whole numbers.
     */
    private Integer tipDefault;
    private Integer tipMax;
    private Integer tipStep;

    public Integer getCarType() {
        return carType;
    }

    public Float getStartPrice() {
        return startPrice;
    }

    public Float getStartMile() {
        return startMile;
    }

    public Float getUnitPrice() {
        return unitPrice;
    }

    public Float getTimePrice() {
        return timePrice;
    }

    public Float getEmptyMile() {
        return emptyMile;
    }

    public Float getEmptyExCost() {
        return emptyExCost;
    }

    public Float getNightStartPrice() {
        return nightStartPrice;
    }

    public Float getNightUnitPrice() {
        return nightUnitPrice;
    }

    public Float getNightEmptyExCost() {
        return nightEmptyExCost;
    }

    public Integer getFreeWait() {
        return freeWait;
    }

    public Integer getLowSpeed() {
        return lowSpeed;
    }

    public Integer getTimeMin() {
        return timeMin;
    }

    public Integer getTimeMax() {
        return timeMax;
    }

    public Float getRetainerFee() {
        return retainerFee;
    }

    public Integer getTipDefault() {
        return tipDefault;
    }

    public Integer getTipMax() {
        return tipMax;
    }

    public Integer getTipStep() {
        return tipStep;
    }
}
