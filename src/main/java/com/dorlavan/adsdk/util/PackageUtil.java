/*
 * Holds the application Context set once at startup and uses it to answer questions about the host
 * app's own package: its name, version code, label and granted permissions. The PackageInfo-based
 * helpers turn a null info or null field into 0 or an empty string instead of failing.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil
{
    private static Context sContext = null;

    /**
     * Stores the application context rather than the one passed in; setContext must run before the
     * methods that read getContext, which use the result without a null check.
     */
    public static void setContext(Context ctx)
    {
        PackageUtil.sContext = ctx.getApplicationContext();
    }

    public static Context getContext()
    {
        return PackageUtil.sContext;
    }

    public static String getPackageName()
    {
        String ret = PackageUtil.getContext().getPackageName();
        if(ret == null)
            ret = "";

        return ret;
    }

    public static int getVersionCode()
    {
        // Yields 0 when the package lookup fails, since getPackageInfo logs the error and returns
        // null.
        PackageInfo pi = PackageUtil.getPackageInfo(PackageUtil.getPackageName());
        return PackageUtil.getVersionCode(pi);
    }

    public static String getAppName()
    {
        String ret = "";
        try {
            PackageManager pm = PackageUtil.getContext().getPackageManager();
            // Any lookup failure, including a missing package, is logged and leaves the empty
            // label.
            ApplicationInfo info = pm.getApplicationInfo(PackageUtil.getPackageName(), 0);
            ret = pm.getApplicationLabel(info).toString();
            if(ret == null) {
                ret = "";
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return ret;
    }

    public static PackageInfo getPackageInfo(String packageName)
    {
        PackageInfo info = null;
        try {
            info = PackageUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return info;
    }

    public static int getVersionCode(PackageInfo info)
    {
        int ret = 0;
        if (info != null) {
            ret = info.versionCode;
        }

        return ret;
    }

    public static String getVersionName(PackageInfo info)
    {
        String ret = "";
        if(info != null)
            ret = info.versionName;

        if (ret == null || ret.length() == 0) {
            ret = "";
        }

        return ret;
    }

    public static String getAppName(PackageManager pm, ApplicationInfo info)
    {
        String ret = "";
        if(pm != null && info != null) {
            ret = pm.getApplicationLabel(info).toString();
        }

        return ret;
    }

    public static String getPackageName(PackageInfo info)
    {
        String ret = null;
        if (info != null)
            ret = info.packageName;
        if (ret == null)
            ret = "";
        return ret;
    }

    public static boolean checkPermission(String perm)
    {
        // Checks the permission for this app's own package; anything other than PERMISSION_GRANTED
        // gives false.
        return (PackageManager.PERMISSION_GRANTED == PackageUtil.getContext().getPackageManager().checkPermission(perm, PackageUtil.getPackageName()));
    }
};
