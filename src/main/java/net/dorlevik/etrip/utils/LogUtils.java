/*
 * Writes error-level messages under one tag; null becomes "null".
 */
package net.dorlevik.etrip.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class LogUtils {

    private static final String TAG = "etrip";

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
