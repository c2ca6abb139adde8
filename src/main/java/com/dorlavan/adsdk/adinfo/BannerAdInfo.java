package com.dorlavan.adsdk.adinfo;

/**
 * A banner ad: its ids for event reports, and its image and text parts.
 */
public interface BannerAdInfo extends ClickableAd {
    String getRequestId();

    int getAdType();

    String getAdTypeId();

    Img getLayoutImg();

    Text getLayoutText();

    interface Img {
        String getAdImgUrl();

        String getAdImgPath();
    }

    interface Text {
        String getAdTitle();
    }

    /**
     * An ad that is its own image and text part.
     */
    interface All extends BannerAdInfo, Img, Text {
    }
}
