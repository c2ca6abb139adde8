/*
 * Exposes getters only, with no setters and no constructor that takes values, so its fields are
 * filled by means that bypass both, such as Java deserialization.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The driver of a dispatched car.
 */
public class DriverInfo implements Serializable {
    private String driverNo;
    private String driverName;
    private String driverMobile;
    private String mdtMobile;
    private String compName;
    /**
     * driverLevel is a boxed Float, so it can be null when no level was given, and unboxing it
     * without a check throws NullPointerException.
     */
    private Float driverLevel;

    public String getDriverNo() {
        return driverNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public String getMdtMobile() {
        return mdtMobile;
    }

    public String getCompName() {
        return compName;
    }

    public Float getDriverLevel() {
        return driverLevel;
    }
}
