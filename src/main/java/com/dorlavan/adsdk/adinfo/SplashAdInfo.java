package com.dorlavan.adsdk.adinfo;

/**
 * A splash ad: how long it shows, whether it may be skipped and whether it counts down.
 */
public interface SplashAdInfo extends ClickableAd {
    long getAdRefreshSeconds();

    boolean getEnableIgnore();

    boolean getShouldDiscount();
}
