/*
 * Holds one order's id, status, type and time, the pickup and destination points and names, the
 * contact details and the guardian settings. Every field has a setter except serviceCost, so the
 * app can fill in an order before sending it and change it afterwards.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * An order of the passenger's. The server's coordinates are WGS-84; an order created on this device
 * keeps the map's BD-09 ones. orderTime is in ms.
 */
public class CurrentOrder implements Serializable {
    /**
     * Boxed, so the id can be null, unlike the primitive fields, which default to 0.
     */
    private Long orderId;
    private int orderStatus;
    /**
     * Boxed like orderId, so a missing car type stays distinct from type 0.
     */
    private Integer carType;
    private int orderType;
    private long orderTime;
    /**
     * Mixing the two coordinate systems without converting places a point wrong on the map, so
     * check where the order came from before using the coordinates.
     */
    private double orderLat;
    private double orderLon;
    private double destLat;
    private double destLon;
    private String pickupPlace;
    private String destPlace;
    private String customerName;
    private String orderTel;
    /**
     * A short free-text note carried with the order.
     */
    private String simpleMsg;
    private String guarderPhone;
    private int isAlarm;
    /**
     * It has only a getter, so on an order built on the device it stays 0.0 unless deserialization
     * fills it in.
     */
    private double serviceCost;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public double getOrderLat() {
        return orderLat;
    }

    public void setOrderLat(double orderLat) {
        this.orderLat = orderLat;
    }

    public double getOrderLon() {
        return orderLon;
    }

    public void setOrderLon(double orderLon) {
        this.orderLon = orderLon;
    }

    public double getDestLat() {
        return destLat;
    }

    public void setDestLat(double destLat) {
        this.destLat = destLat;
    }

    public double getDestLon() {
        return destLon;
    }

    public void setDestLon(double destLon) {
        this.destLon = destLon;
    }

    public String getPickupPlace() {
        return pickupPlace;
    }

    public void setPickupPlace(String pickupPlace) {
        this.pickupPlace = pickupPlace;
    }

    public String getDestPlace() {
        return destPlace;
    }

    public void setDestPlace(String destPlace) {
        this.destPlace = destPlace;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getSimpleMsg() {
        return simpleMsg;
    }

    public void setSimpleMsg(String simpleMsg) {
        this.simpleMsg = simpleMsg;
    }

    public String getGuarderPhone() {
        return guarderPhone;
    }

    public void setGuarderPhone(String guarderPhone) {
        this.guarderPhone = guarderPhone;
    }

    public int getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(int isAlarm) {
        this.isAlarm = isAlarm;
    }

    public double getServiceCost() {
        return serviceCost;
    }
}
