package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A flight to meet: its number, the airport it lands at (to, with origin the airport's place),
 * the day ("yyyy-MM-dd") and the arrival time ("HH:mm").
 */
public class FlightInfo implements Serializable {
    public String flightNumber;
    public String to;
    public String date;
    public String toTime;
    public Origin origin;

    public FlightInfo(String flightNumber, String to, String date, String toTime, Origin origin) {
        this.flightNumber = flightNumber;
        this.to = to;
        this.date = date;
        this.toTime = toTime;
        this.origin = origin;
    }
}
