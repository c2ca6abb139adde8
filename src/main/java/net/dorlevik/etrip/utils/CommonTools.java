package net.dorlevik.etrip.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App information.
 */
public class CommonTools {

    /**
     * The app's version name, e.g. "1.0"; "" when it can't be read.
     */
    public static String getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
