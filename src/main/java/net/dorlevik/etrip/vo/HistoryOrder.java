package net.dorlevik.etrip.vo;

/**
 * A past or running order in the trip history. alarmPhoto is a comma list of host-relative paths
 * ("/photos/...").
 */
public class HistoryOrder extends CurrentOrder {
    private String carNo;
    private String driverName;
    private double amount;
    private String getOnTime;
    private String finishTime;
    private String alarmPhoto;
    private int evaluation;

    public String getCarNo() {
        return carNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public double getAmount() {
        return amount;
    }

    public String getGetOnTime() {
        return getOnTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getAlarmPhoto() {
        return alarmPhoto;
    }

    public int getEvaluation() {
        return evaluation;
    }
}
