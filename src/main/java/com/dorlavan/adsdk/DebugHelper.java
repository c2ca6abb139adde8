/*
 * Holds one process-wide set of debug settings, reached through getInstance; only the debug flag
 * has a setter, so the test package name, version code and ad scale keep their initial values.
 */
package com.dorlavan.adsdk;

public class DebugHelper {
    private static DebugHelper sInstance = new DebugHelper();

    private boolean mDebug = false;
    private String testPackageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private double adScale = 1.0;

    private DebugHelper() {
    }

    public static DebugHelper getInstance() {
        return sInstance;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public String getTestPackageName() {
        return testPackageName;
    }

    public int getTestVersionCode() {
        return versionCode;
    }

    public double getAdScale() {
        return adScale;
    }
}
