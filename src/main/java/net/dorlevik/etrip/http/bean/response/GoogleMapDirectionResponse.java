package net.dorlevik.etrip.http.bean.response;

/**
 * The answer of Google's directions web service (GoogleMapApiRequest); nothing reads its fields.
 */
public class GoogleMapDirectionResponse {
}
