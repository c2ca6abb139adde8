package com.dorlavan.adsdk.adinfo;

/**
 * An interstitial ad.
 */
public interface InterstitialAdInfo extends ClickableAd {
}
