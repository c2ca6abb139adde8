/*
 * Describes one order the user watches on someone else's behalf. Identity, places and status are
 * read-only, while the customer name, the two times and the alarm details have setters, so a
 * caller can adjust those after the object is built.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * An order the user guards for someone else.
 */
public class GuarderOrders implements Serializable {
    /**
     * orderId is a boxed Long and can be null, whereas the primitive fields orderStatus, booking
     * and isAlarm read as 0 when never set.
     */
    private Long orderId;
    private String carNo;
    private String customerName;
    private String customerPhone;
    private String pickupPlace;
    private String destPlace;
    private int orderStatus;
    private int booking;
    /**
     * getOnTime and finishTime are plain strings, and their setters accept any text without
     * checking its format.
     */
    private String getOnTime;
    private String finishTime;
    private int isAlarm;
    private String alarmPhoto;

    public Long getOrderId() {
        return orderId;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getPickupPlace() {
        return pickupPlace;
    }

    public String getDestPlace() {
        return destPlace;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getBooking() {
        return booking;
    }

    public String getGetOnTime() {
        return getOnTime;
    }

    public void setGetOnTime(String getOnTime) {
        this.getOnTime = getOnTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public int getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(int isAlarm) {
        this.isAlarm = isAlarm;
    }

    public String getAlarmPhoto() {
        return alarmPhoto;
    }

    public void setAlarmPhoto(String alarmPhoto) {
        this.alarmPhoto = alarmPhoto;
    }
}
