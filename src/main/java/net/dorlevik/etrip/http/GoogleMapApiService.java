package net.dorlevik.etrip.http;

import io.reactivex.Observable;

import java.util.Map;

import net.dorlevik.etrip.http.bean.response.GoogleMapDirectionResponse;
import net.dorlevik.etrip.http.bean.response.GoogleMapGeocodeResponse;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Declares Retrofit GET calls to the Google Maps geocode and directions JSON paths, each map entry
 * becoming a query parameter. reverseGeoCode and geocode share one path and differ only in the
 * keys the caller supplies.
 */
public interface GoogleMapApiService {

    @GET("geocode/json?")
    Observable<GoogleMapGeocodeResponse> reverseGeoCode(@QueryMap Map<String ,String> map);

    @GET("geocode/json?")
    Observable<GoogleMapGeocodeResponse> geocode(@QueryMap Map<String ,String> map);

    @GET("directions/json?")
    Observable<GoogleMapDirectionResponse> direction(@QueryMap Map<String ,String> map);
}
