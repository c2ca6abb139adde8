package net.dorlevik.etrip.http.bean.response;

/**
 * The answer of Google's geocode web service (GoogleMapApiRequest); nothing reads its fields.
 */
public class GoogleMapGeocodeResponse {
}
