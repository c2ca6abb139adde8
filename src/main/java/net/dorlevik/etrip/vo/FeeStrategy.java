package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The fare rules of a car type. Prices in yuan, distances in km, freeWait in seconds, timeMin/timeMax in minutes from midnight (the day window).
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
    private Integer timeMin;
    private Integer timeMax;
    private Float retainerFee;
    private Integer tipDefault;
    private Integer tipMax;
    private Integer tipStep;

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public Float getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(Float startPrice) {
        this.startPrice = startPrice;
    }

    public Float getStartMile() {
        return startMile;
    }

    public void setStartMile(Float startMile) {
        this.startMile = startMile;
    }

    public Float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Float getTimePrice() {
        return timePrice;
    }

    public void setTimePrice(Float timePrice) {
        this.timePrice = timePrice;
    }

    public Float getEmptyMile() {
        return emptyMile;
    }

    public void setEmptyMile(Float emptyMile) {
        this.emptyMile = emptyMile;
    }

    public Float getEmptyExCost() {
        return emptyExCost;
    }

    public void setEmptyExCost(Float emptyExCost) {
        this.emptyExCost = emptyExCost;
    }

    public Float getNightStartPrice() {
        return nightStartPrice;
    }

    public void setNightStartPrice(Float nightStartPrice) {
        this.nightStartPrice = nightStartPrice;
    }

    public Float getNightUnitPrice() {
        return nightUnitPrice;
    }

    public void setNightUnitPrice(Float nightUnitPrice) {
        this.nightUnitPrice = nightUnitPrice;
    }

    public Float getNightEmptyExCost() {
        return nightEmptyExCost;
    }

    public void setNightEmptyExCost(Float nightEmptyExCost) {
        this.nightEmptyExCost = nightEmptyExCost;
    }

    public Integer getFreeWait() {
        return freeWait;
    }

    public void setFreeWait(Integer freeWait) {
        this.freeWait = freeWait;
    }

    public Integer getLowSpeed() {
        return lowSpeed;
    }

    public void setLowSpeed(Integer lowSpeed) {
        this.lowSpeed = lowSpeed;
    }

    public Integer getTimeMin() {
        return timeMin;
    }

    public void setTimeMin(Integer timeMin) {
        this.timeMin = timeMin;
    }

    public Integer getTimeMax() {
        return timeMax;
    }

    public void setTimeMax(Integer timeMax) {
        this.timeMax = timeMax;
    }

    public Float getRetainerFee() {
        return retainerFee;
    }

    public void setRetainerFee(Float retainerFee) {
        this.retainerFee = retainerFee;
    }

    public Integer getTipDefault() {
        return tipDefault;
    }

    public void setTipDefault(Integer tipDefault) {
        this.tipDefault = tipDefault;
    }

    public Integer getTipMax() {
        return tipMax;
    }

    public void setTipMax(Integer tipMax) {
        this.tipMax = tipMax;
    }

    public Integer getTipStep() {
        return tipStep;
    }

    public void setTipStep(Integer tipStep) {
        this.tipStep = tipStep;
    }
}
