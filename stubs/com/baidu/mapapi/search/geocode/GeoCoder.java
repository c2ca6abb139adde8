// Stand-in for the Baidu SDK class GeoCoder: geocodes over the stand-in's place list and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    /** Places this close to the point are all listed near it (else the nearest alone). */
    private static final double NEAR_METRES = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** The place whose name or address contains the address, one in the city first. */
    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        List<PoiInfo> hits = Places.find(option.address, option.city);
        if (hits.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = hits.get(0).name;
            result.location = hits.get(0).location;
        }
        main.post(() -> {
            if (listener != null)
                listener.onGetGeoCodeResult(result);
        });
    }

    /** The nearest place's address and street, and the places near the point, nearest first. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> sorted = Places.nearest(option.location);
        if (sorted.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo nearest = sorted.get(0);
            result.address = nearest.address;
            String[] street = Places.street(nearest.address);
            result.addressDetail.street = street[0];
            result.addressDetail.streetNumber = street[1];
            for (PoiInfo p : sorted)
                if (p == nearest || Places.distance(option.location, p.location) <= NEAR_METRES)
                    result.poiList.add(p);
        }
        main.post(() -> {
            if (listener != null)
                listener.onGetReverseGeoCodeResult(result);
        });
    }

    /** Later requests are still answered, but to no one. */
    public void destroy() {
        listener = null;
    }
}
