/*
 * Wraps the Google Maps geocode and directions web services as a lazily created singleton.
 * getInstance makes the single instance, and its constructor builds the static Retrofit and
 * GoogleMapApiService once. Each public method packs its three arguments into a query map and
 * returns the service's Observable composed with RxUtils.switchThread().
 */
package net.dorlevik.etrip.http;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import net.dorlevik.etrip.http.bean.response.GoogleMapDirectionResponse;
import net.dorlevik.etrip.http.bean.response.GoogleMapGeocodeResponse;
import net.dorlevik.etrip.utils.RxUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleMapApiRequest {

    private static GoogleMapApiRequest instance;
    private static GoogleMapApiService apiService;
    private static Retrofit retrofit;
    /**
     * The trailing slash is needed because Retrofit rejects a base URL with a path that lacks one.
     * Relative paths such as "geocode/json" are appended after "api/".
     */
    private static String ENDPOINT = "https://maps.googleapis.com/maps/api/";

    private GoogleMapApiRequest() {
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // At Level.NONE the interceptor logs nothing; raising the level would log requests and
            // responses.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        if (apiService == null)
            apiService = retrofit.create(GoogleMapApiService.class);
    }

    public static GoogleMapApiRequest getInstance() {
        if (instance == null) {
            instance = new GoogleMapApiRequest();
        }
        return instance;
    }

    public Observable<GoogleMapGeocodeResponse> reverseGeoCode(String language, String sensor, String latlng) {
        Map<String, String> map = new HashMap<>();
        map.put("language", language);
        map.put("sensor", sensor);
        map.put("latlng", latlng);
        return apiService.reverseGeoCode(map).compose(RxUtils.switchThread());
    }

    public Observable<GoogleMapGeocodeResponse> geocode(String language, String sensor, String address) {
        Map<String, String> map = new HashMap<>();
        map.put("language", language);
        map.put("sensor", sensor);
        map.put("address", address);
        return apiService.geocode(map).compose(RxUtils.switchThread());
    }

    public Observable<GoogleMapDirectionResponse> direction(String language, String origin, String destination) {
        Map<String, String> map = new HashMap<>();
        map.put("language", language);
        map.put("origin", origin);
        map.put("destination", destination);
        return apiService.direction(map).compose(RxUtils.switchThread());
    }
}
