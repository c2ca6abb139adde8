// Stand-in for the Baidu SDK class LocationClientOption: LocationClient's settings; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
    /** Ms between fixes; below 1000 there is one fix per start(). */
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    /** Fixes are always BD-09 ("bd09ll"), the coordinates of the baidu.location setting. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
