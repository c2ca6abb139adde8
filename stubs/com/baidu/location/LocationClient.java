// Stand-in for the Baidu SDK class LocationClient: after start() delivers the fix of the baidu.location setting ("lat,lon", BD-09) on the main thread, at once and then every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Lanzhou city centre. */
    public static final String DEFAULT_LOCATION = "36.0611,103.8343";
    /** A place this close gives the fix its address; one this close its city. */
    private static final double NEAR_METRES = 1000, CITY_METRES = 50000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            BDLocation fix = fix();
            for (BDLocationListener l : new ArrayList<>(listeners))
                l.onReceiveLocation(fix);
            if (started && option.scanSpan >= 1000)
                main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started)
            return;
        started = true;
        main.post(scan);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    /** Read at each fix, so a test can move the device between fixes. */
    private static BDLocation fix() {
        String[] ll = System.getProperty("baidu.location", DEFAULT_LOCATION).split(",");
        BDLocation fix = new BDLocation();
        fix.latitude = Double.parseDouble(ll[0].trim());
        fix.longitude = Double.parseDouble(ll[1].trim());
        fix.radius = 30;
        LatLng at = new LatLng(fix.latitude, fix.longitude);
        List<PoiInfo> sorted = Places.nearest(at);
        if (!sorted.isEmpty()) {
            PoiInfo p = sorted.get(0);
            double metres = Places.distance(at, p.location);
            if (metres <= CITY_METRES)
                fix.city = Places.city(p.address);
            if (metres <= NEAR_METRES) {
                fix.addrStr = p.address;
                fix.street = Places.street(p.address)[0];
                fix.locationDescribe = "在" + p.name + "附近";
            }
        }
        return fix;
    }
}
