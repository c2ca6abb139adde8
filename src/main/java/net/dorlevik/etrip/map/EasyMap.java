package net.dorlevik.etrip.map;

import android.content.Context;
import android.graphics.Point;

import java.util.List;

import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.Origin;
import net.dorlevik.etrip.vo.SerchAddress;
import net.dorlevik.etrip.vo.TrackInfo;

/**
 * A map the screens use without knowing its SDK: location, camera, car and route overlays,
 * geocoding, POI and driving route searches. Map coordinates are BD-09. MapUtil gives the
 * instance; the screens that show it add it as a Fragment.
 */
public interface EasyMap {

    EasyMap init(Context context);

    void setMapViewGone();

    void centerToLocation();

    void centerTo(double longitude, double latitude);

    /** Reverse geocodes a map point; the answer goes to the OnGetReverseGeoCodeResultListener. */
    void wgs84ToAddressName(double longitude, double latitude);

    /** Geocodes an address in the current city; the answer goes to the OnGetGeoCodeResultListener. */
    void addressNameToOrigin(String address);

    /** Searches places by keyword; the answer goes to the OnGetPoiResultListener. */
    void poiCitySearch(String city, String key);

    void getDriverRoute(String startAddressName, String endAddressName);

    /** Plans a driving route; the answer goes to the OnGetDrivingRouteResultListener. */
    void getDriverRoute(Origin start, Origin end);

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    void setOnMapChangeListener(OnMapChangeListener listener);

    void setOnGetPoiResultListener(OnGetPoiResultListener listener);

    void setOnGetReverseGeoCodeResultListener(OnGetReverseGeoCodeResultListener listener);

    void setOnGetGeoCodeResultListener(OnGetGeoCodeResultListener listener);

    void setOnGetDrivingRouteResultListener(OnGetDrivingRouteResultListener listener);

    void setFirstLocationListener(FirstLocationListener listener);

    /** Shows the empty cars of one car type around. */
    void loadNearEmpty(List<CarInfo> cars, int carType);

    void addCarUserOverlay(CarInfo carInfo);

    void addUserOverlay();

    /** The last location fix, null before the first. */
    Gps getCurrentLocation();

    void destroy();

    void setMapZoom();

    void showTripRoute();

    void hideTripRoute(boolean visible);

    void cleanCarMarker();

    void setTargetScreen(Point point);

    void setMapPadding(int left, int top, int right, int bottom);

    /** Returns the new state. */
    boolean setTrafficEnabled(boolean trafficEnabled);

    boolean getTrafficEnabled();

    /** WGS-84 to map coordinates; (0, 0) stays as it is. */
    Gps getMapLocation(Gps wgs);

    /** Map coordinates to WGS-84; (0, 0) stays as it is. */
    Gps getWgsLocation(Gps map);

    void showHistoryTrack(List<TrackInfo> trackInfoList);

    void showMonitoringTrack(List<TrackInfo> trackInfoList);

    void showPolice(int isAlarm);

    void addMarker(CarInfo carInfo);

    interface FirstLocationListener {
        void onFirstReceiveLocation(Origin origin);
    }

    interface OnMapChangeListener {
        void onMapChange(double lon, double lat);
    }

    interface OnMapLoadedListener {
        void onMapLoaded();
    }

    interface OnGetPoiResultListener {
        void onGetPoiResult(List<Origin> list);
    }

    interface OnGetGeoCodeResultListener {
        void onGetGeoCodeResult(Origin origin);
    }

    interface OnGetReverseGeoCodeResultListener {
        void onGetReverseGeoCodeResult(SerchAddress address);
    }

    interface OnGetDrivingRouteResultListener {
        /** mileage in metres, time in seconds; error 0 on success, 1 when no route was found. */
        void onGetDrivingRouteResultListener(double mileage, double time, int error);
    }
}
