/*
 * Bundles one order with its car, driver and running fee in a single serializable object. The four
 * parts are set independently through setters, so any part not yet set reads back as null.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * An order with its car, driver and fee, as OrderManager keeps them by order id.
 */
public class FutureOrder implements Serializable {
    /**
     * CurrentOrder is also the base class of HistoryOrder, so an instance of either type can be
     * held here.
     */
    private CurrentOrder orderInfo;
    private CarInfo carInfo;
    private DriverInfo driverInfo;
    private FeeInfo feeInfo;

    public CurrentOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(CurrentOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    public FeeInfo getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(FeeInfo feeInfo) {
        this.feeInfo = feeInfo;
    }
}
