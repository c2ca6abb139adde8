package com.dorlavan.adsdk;

import android.content.Context;

import com.dorlavan.adsdk.network.SessionHelper;
import com.dorlavan.adsdk.util.ConnectionUtil;
import com.dorlavan.adsdk.util.PackageUtil;

/**
 * Control initialize the ADSDK
 *
 */

public class ADSDK {
    private static boolean sInitialized = false;

    /**
     * The context is refreshed on every call. The app key and executor are set only on the first
     * call, so a later, different key is ignored.
     */
    static void initialize(final Context context, final String appKey) {
        PackageUtil.setContext(context);
        if (!sInitialized) {
            sInitialized = true;
            SessionHelper.setAppKey(appKey);
            ConnectionUtil.initExecutor();
        }
    }

    /**
     * Get Current AD SDK Version.
     *
     * @return Current AD SDK Version.
     */
    public static String version() {
        return "2.4.1";
    }
}
