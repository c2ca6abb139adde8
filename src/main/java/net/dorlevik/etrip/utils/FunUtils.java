package net.dorlevik.etrip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;

import net.dorlevik.etrip.vo.Gps;

/**
 * Coordinate conversions (done by BmapGeoconv), distances and small helpers.
 */
public class FunUtils {

    private static final double EARTH_RADIUS = 6371000;

    /**
     * A WGS-84 point from the server as a map (BD-09) point.
     */
    public static LatLng getBaiduLatLng(double lat, double lon) {
        Gps gps = BmapGeoconv.wgs84_To_bd09(lat, lon);
        return new LatLng(gps.getLat(), gps.getLon());
    }

    public static Gps wgs84_To_bd09(double lat, double lon) {
        return BmapGeoconv.wgs84_To_bd09(lat, lon);
    }

    public static Gps bd09_To_wgs84(double lat, double lon) {
        return BmapGeoconv.bd09_To_wgs84(lat, lon);
    }

    /**
     * The great-circle distance in metres between two points of the same datum.
     */
    public static double getDistance(Gps a, Gps b) {
        double lat1 = Math.toRadians(a.getLat());
        double lat2 = Math.toRadians(b.getLat());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLon() - a.getLon());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * The app's version code; 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Hides the soft keyboard.
     */
    public static void hideInputs(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
