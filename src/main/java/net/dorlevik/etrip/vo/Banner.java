package net.dorlevik.etrip.vo;

import android.support.annotation.DrawableRes;

/**
 * A picture of the home screen's banner.
 */
public class Banner {
    @DrawableRes
    private int drawableId;

    public Banner(@DrawableRes int drawableId) {
        this.drawableId = drawableId;
    }

    @DrawableRes
    public int getDrawableId() {
        return drawableId;
    }
}
