package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A point (latitude, longitude). Which datum it is in depends on where it comes from.
 */
public class Gps implements Serializable {
    private double lat;
    private double lon;

    public Gps(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
