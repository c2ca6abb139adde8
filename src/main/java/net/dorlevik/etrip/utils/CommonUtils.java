/*
 * Rounds dp times density to the nearest pixel, e.g. 10 dp at 1.5 gives 15.
 */
package net.dorlevik.etrip.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class CommonUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
