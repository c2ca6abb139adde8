package net.dorlevik.etrip.utils;

import android.app.Activity;

import net.dorlevik.etrip.R;

/**
 * Screen transitions.
 */
public class AnimationUtil {

    /**
     * Call right after finish(): the closing screen slides out to the right and the one below
     * slides in from the left.
     */
    public static void animationPushToRight(Activity activity) {
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
