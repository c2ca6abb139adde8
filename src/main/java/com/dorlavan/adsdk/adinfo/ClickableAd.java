package com.dorlavan.adsdk.adinfo;

/**
 * An ad with a landing URL that can be clicked and reported.
 */
public interface ClickableAd {
    String getAdLinkedUrl();

    boolean isValidClicableAd();

    int getClickType();
}
