/*
 * Holds the search centre as latitude and longitude doubles and an int radius; an unset value is
 * sent as 0.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetUsableCarsRequest extends BaseRequest {
	private double lat;
	private double lon;
	private int radius;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
