/*
 * Holds the app key and builds the device and session parameters that every AdContentProvider
 * request sends. Each call reads the package, screen, network, orientation, optional location and
 * device identifiers into a new map, and adds a timestamp in seconds.
 */
package com.dorlavan.adsdk.network;

import android.content.Context;

import com.dorlavan.adsdk.util.ConnectionUtil;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.LocationUtil;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.PackageUtil;

import java.util.HashMap;

public class SessionHelper {

    private static String sAppKey;

    public static String getAppKey() {
        // An unset or null key comes back as an empty string, so getAppKey never returns null.
        if (null == sAppKey) {
            return "";
        }

        return sAppKey;
    }

    public static void setAppKey(String ak) {
        sAppKey = ak;
    }

    public static HashMap<String, String> getRequestParam() {
        Context context = PackageUtil.getContext();

        HashMap<String, String> params = new HashMap<String, String>();
        // If any lookup throws, the exception is logged. The map is then returned holding only the
        // keys added before the failure.
        try {
            params.put("os", "android");
            params.put("sdkVersion", "1.0");
            params.put("ip", ConnectionUtil.getIp());
            params.put("pakageName", PackageUtil.getPackageName());
            params.put("appId", SessionHelper.getAppKey());
            params.put("sysVersion", DeviceUtil.getFmVersion());
            params.put("phoneBrand", DeviceUtil.getPhoneType());
            params.put("phoneW", String.valueOf(DeviceUtil.getScreenWidth(context)));
            params.put("phoneH", String.valueOf(DeviceUtil.getScreenHeight(context)));
            params.put("Network", String.valueOf(ConnectionUtil.getActiveNetworkType()));
            params.put("Jailbreak",  DeviceUtil.isRoot()?"1":"0");
            // Portrait gives "0"; every other orientation gives "1".
            params.put("Or", DeviceUtil.isPortrait(context) ? "0" : "1");
            if (LocationUtil.request()) {
                params.put("lat", String.valueOf(LocationUtil.getLatitude()));
                params.put("lng", String.valueOf(LocationUtil.getLongitude()));
            }
            params.put("Isp", DeviceUtil.getMnc(context));
            params.put("imei", DeviceUtil.getDeviceId(context));
            // Milliseconds are divided down to whole seconds and cast to int, so 1234567890123 ms
            // becomes "1234567890".
            params.put("Ts", String.valueOf((int)(System.currentTimeMillis() / 1000L)));
            params.put("Ns", String.valueOf(ConnectionUtil.getNetWorkType()));
            params.put("Js", String.valueOf(0));
            params.put("Density", String.valueOf(context.getResources().getDisplayMetrics().density));

            LogUtil.logObject(params);
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        return params;
    }

    public static void destroy() {

    }

}
