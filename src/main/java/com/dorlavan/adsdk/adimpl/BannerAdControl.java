/*
 * Loads one banner ad and reports clicks and events for it. loadAd hands control to an
 * AdNetProvider built on this object, and this class supplies that provider's ContentLoader steps:
 * requesting, validating, parsing and downloading the image. When the image callback arrives, the
 * ad goes back to the provider through onRequestFinish, and multipleAdDidLoad stores it and tells
 * mCallBack. For clicks, this object is AdClickHelper's UploadListener, supplying the activity and
 * uploading events.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adinfo.BannerAdInfo;
import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.network.ConnectionFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class BannerAdControl implements AdNetProvider.ContentLoader, AdClickHelper.UploadListener, PlatformAdInfo.AdImgLoaderDelegate {
    /**
     * Slot identifier that requestAd passes to ConnectionFactory.
     */
    public String mAdId;// 广告ID
    public ArrayList<BannerAdInfo> mBannerAdInfo; //广告集合
    public CallBack mCallBack;
    public int mWidth;
    public int mHeight;
    public Activity mActivity;
    /**
     * Scratch instance reused by getValidJsonObject: each call swaps in new JSON so the candidate
     * can be checked through PlatformAdInfo's getters; it is never the ad returned or stored.
     */
    private PlatformAdInfo mPlatformAdInfo = new PlatformAdInfo(null);
    private AdNetProvider mAdNetProvider = new AdNetProvider(this);
    private AdClickHelper mAdClickHelper = new AdClickHelper(this);

    public void setWidthHeight(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

	public void loadAd() {
		mAdNetProvider.loadAd();
	}

    public void onAdClick(ClickableAd clickableAd, boolean download) {
        mAdClickHelper.onAdClick(clickableAd, download);
    }

    /**
     * True once any load has succeeded; a later failed load leaves the earlier list in place, so
     * this stays true.
     */
    public boolean isLoad(){
        return mBannerAdInfo != null;
    }

    @Override
    public void requestAd() {
        ConnectionFactory.requestBannerAd(mAdId, mAdNetProvider);
    }

    /**
     * Returns the "data" object only when it exists, has a non-empty layout image URL and passes
     * isValidClicableAd, otherwise null; for example data with an empty image URL yields null.
     */
    @Override
    public Object getValidJsonObject(JSONObject jsonObject) {
        JSONObject data;
        if (jsonObject == null) {
            return null;
        }
        data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
        if (data == null) {
            return null;
        }
        mPlatformAdInfo.mJSONObject = data;
        if (mPlatformAdInfo.getLayoutImg().getAdImgUrl().isEmpty() || !mPlatformAdInfo.isValidClicableAd()) {
            return null;
        }
        return data;
    }

    private boolean isCached(BannerAdInfo adInfo) {
        return !adInfo.getLayoutImg().getAdImgPath().isEmpty();
    }

    @Override
    public long getDelayTimes(int whatLoad) {
        return 0L;
    }

    @Override
    public Object parseAdInfo(Object json) {
        return new PlatformAdInfo((JSONObject) json);
    }

    /**
     * Resets the image counter before asking for the banner image with tag 1, so the count seen in
     * adImgDidLoadWithUrlTag starts from this download.
     */
    @Override
    public void downloadImg(Object bannerAdInfo) {
        PlatformAdInfo platformAdInfo = (PlatformAdInfo) bannerAdInfo;
        platformAdInfo.cachedImgCount = 0;
        platformAdInfo.downloadImgWithUrlTag(1, "Banner", this, null);
    }

    /**
     * On success the list is rebuilt with just this ad, replacing any earlier one; the callback
     * runs on failure too, with the same object and false.
     */
    @Override
    public void multipleAdDidLoad(Object infos, boolean ifLoaded) {
        if (ifLoaded) {
            // onRequestFinish hands over the single ad of parseAdInfo.
            mBannerAdInfo = new ArrayList<>();
            mBannerAdInfo.add((BannerAdInfo) infos);
        }
        mCallBack.bannerAdDidLoad((PlatformAdInfo) infos, ifLoaded);
    }

    @Override
	public void adImgDidLoadWithUrlTag(int imgType, PlatformAdInfo platformAdInfo, Object obj) {
        platformAdInfo.cachedImgCount++;
        if (mAdNetProvider != null && platformAdInfo.cachedImgCount >= 0) {
            // The second argument tells the provider whether a local image path is now set.
            mAdNetProvider.onRequestFinish(platformAdInfo, isCached(platformAdInfo));
        }
    }

    /**
     * 析构，释放相关内存
     */
    public void destroy() {
        // The provider and helper are released first, then every held reference is cleared, so
        // afterwards getActivity returns null and loadAd or onAdClick can no longer be called.
        if(mAdNetProvider != null){
            mAdNetProvider.destroy();
        }
        if(mAdClickHelper != null){
            mAdClickHelper.clearUploadListener();
        }

        mActivity = null;
        mCallBack = null;
        mAdNetProvider = null;
        mAdClickHelper = null;
    }

    @Override
    public Activity getActivity(AdClickHelper ignored) {
        return mActivity;
    }

    @Override
    public void uploadEvent(ClickableAd clickableAd, int adEvent) {
        // Events from clickables that are not BannerAdInfo, null included, are dropped without
        // upload.
        if (clickableAd == null || !(clickableAd instanceof BannerAdInfo)) {
            return;
        }
        BannerAdInfo platformAdInfo = (BannerAdInfo) clickableAd;
        didUploadAdEventId(platformAdInfo.getRequestId(),
                String.valueOf(platformAdInfo.getAdType()),
                platformAdInfo.getAdTypeId(),
                adEvent);
    }

    /*上报事件*/
    public void invokeAdEventId(BannerAdInfo bannerAdInfo, int adEvent) {
        didUploadAdEventId(bannerAdInfo.getRequestId(),
                String.valueOf(bannerAdInfo.getAdType()),
                bannerAdInfo.getAdTypeId(),
                adEvent);
    }

    public void invokeAdEventIds(ArrayList<BannerAdInfo> platformAdInfoList, int adEvent) {
        for (BannerAdInfo platformAdInfo : platformAdInfoList) {
            didUploadAdEventId(platformAdInfo.getRequestId(),
                    String.valueOf(platformAdInfo.getAdType()),
                    platformAdInfo.getAdTypeId(),
                    adEvent);
        }
    }

    /**
     * Starts the upload with no completion listener and tells mCallBack at once, without waiting
     * for the server; mCallBack must be non-null here.
     */
    public void didUploadAdEventId(String requestId, String adType, String adTypeId, int adEvent) {
        ConnectionFactory.createUploadEvent(requestId, adType, adTypeId, adEvent, null);
        mCallBack.didUploadAdEventId(requestId, adEvent);
    }

	public void refreshAdd() {
	}
	
	/**
	 * bannerAdDidLoad receives failures as well as successes.
	 */
	public interface CallBack {
        void didUploadAdEventId(String adResrcId, int adEvent);
        void bannerAdDidLoad(BannerAdInfo platformAdInfo, boolean ifSuccess);
    }
}
