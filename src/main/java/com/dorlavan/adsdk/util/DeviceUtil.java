package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device facts sent with every request. None of these throws: a value that can't be read is "".
 */
public class DeviceUtil {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getFmVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneType() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when an su binary is found in the usual places. */
    public static boolean isRoot() {
        try {
            for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
                if (new File(dir + "su").exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    /** The SIM operator's MCC and MNC, e.g. "46000". */
    public static String getMnc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return StringUtil.nonull(tm.getSimOperator());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "";
    }

    /** The IMEI; "" when the permission or the platform withholds it. */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return StringUtil.nonull(tm.getDeviceId());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "";
    }
}
