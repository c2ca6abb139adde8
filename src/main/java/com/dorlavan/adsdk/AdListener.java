package com.dorlavan.adsdk;

/**
 * Events shared by every kind of ad.
 */
public interface AdListener {
    void onAdvertisementDataDidLoadSuccess();

    void onAdvertisementDataDidLoadFailure();

    void onAdvertisementViewDidShow();

    void onAdvertisementViewDidClick();

    void onAdvertisementViewWillStartNewIntent();
}
