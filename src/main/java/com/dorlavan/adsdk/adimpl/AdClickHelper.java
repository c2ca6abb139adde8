/*
 * Turns a click on an ad into event reports and opens the ad's link in a web container inside
 * ADActivity. An UploadListener both reports the events and supplies the activity. Clicks are
 * ignored for ads without a link and after clearUploadListener has run.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;

import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.uikit.WebAdContainer;

public class AdClickHelper implements WebAdContainer.WebLoadListener {
    private UploadListener mUploadListener = null;

    public AdClickHelper(UploadListener listener) {
        mUploadListener = listener;
    }

    public void onAdClick(ClickableAd adInfo, boolean hasClick) {
        if (adInfo == null || adInfo.getAdLinkedUrl().isEmpty()) {
            return;
        }

        if (mUploadListener == null) {
            return;
        }

        // The click event is reported only when hasClick is set, and always before the new-intent
        // event. The link still opens when hasClick is false.
        if (hasClick && (mUploadListener != null)) {
            mUploadListener.uploadEvent(adInfo, AdController.AdLoadListener.ADVIEW_CLICK);
        }

        adClick(adInfo);
    }

    private void adClick(ClickableAd adInfo) {
        mUploadListener.uploadEvent(adInfo, AdController.AdLoadListener.ADVIEW_NEW_INTENT);
        WebAdContainer adContainer = new WebAdContainer(adInfo.getAdLinkedUrl(), this);
        // The listener must return a usable activity here; AdController returns its mActivity.
        ADActivity.startAdActivity(mUploadListener.getActivity(this), adContainer);
    }

    public void clearUploadListener() {
        mUploadListener = null;
    }

    @Override
    public void onLoadSuccess() { // not care
    }

    @Override
    public void onWebDestroy() { // not care
    }


    public interface UploadListener {
        void uploadEvent(ClickableAd adInfo, int eventId);

        Activity getActivity(AdClickHelper helper);
    }
}
