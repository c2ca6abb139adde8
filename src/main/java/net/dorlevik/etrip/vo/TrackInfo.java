package net.dorlevik.etrip.vo;

import com.baidu.mapapi.model.LatLng;

/**
 * A point of a car's track: lat/lon in WGS-84 from the server, time "yyyy-MM-dd HH:mm:ss".
 * latLng is the same point on the map (BD-09); ApiRequest fills it, gson skips it.
 */
public class TrackInfo {
    private double lat;
    private double lon;
    private String time;
    private float direction;
    public transient LatLng latLng;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getTime() {
        return time;
    }

    public float getDirection() {
        return direction;
    }
}
