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
    private String driverLevel;

    public String getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(String driverNo) {
        this.driverNo = driverNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getMdtMobile() {
        return mdtMobile;
    }

    public void setMdtMobile(String mdtMobile) {
        this.mdtMobile = mdtMobile;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getDriverLevel() {
        return driverLevel;
    }

    public void setDriverLevel(String driverLevel) {
        this.driverLevel = driverLevel;
    }
}
