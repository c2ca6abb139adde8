/*
 * Runs one ad slot's load cycle as the ContentLoader of its AdNetProvider. requestAd fetches,
 * getValidJsonObject filters the JSON through the owner's AdLoadListener, parseAdInfo wraps each
 * entry, downloadImg fetches every image, and adImgDidLoadWithUrlTag decides success once all
 * downloads have reported. Results land in mAdInfos and go to the AdLoadListener. Clicks go
 * through AdClickHelper, and each reported event is uploaded and then forwarded to the listener.
 * The owner sets mType, mActivity and mAdLoadListener before loading.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.network.ConnectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController implements
        PlatformAdInfo.AdImgLoaderDelegate, AdClickHelper.UploadListener, AdNetProvider.ContentLoader {
    public static final int TYPE_SPALSH = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_APP_BANNER = 3;

    public Activity mActivity = null;
    public int mType = 0;
    public String mAdid;
    public ArrayList<PlatformAdInfo> mAdInfos = null;
    public AdLoadListener mAdLoadListener = null;
    private AdNetProvider mJsonCallback = null;
    private AdClickHelper mAdClickHelper = null;
    /**
     * A reusable wrapper whose JSON is swapped for each entry, so getValidJsonObject can call
     * isValidAdInfo without creating a new object for every candidate.
     */
    private PlatformAdInfo mAdInfo = null;

    public AdController() {
        mJsonCallback = new AdNetProvider(this);
        mAdClickHelper = new AdClickHelper(this);
        mAdInfo = new PlatformAdInfo(null);
    }

    public void loadAd() {
        mJsonCallback.loadAd();
    }

    /**
     * Takes seconds and converts them to milliseconds. A zero or negative delay, or a call after
     * destroy, schedules nothing.
     */
    public void postLoadAd(long delayTime) {
        if ((delayTime > 0) && (mJsonCallback != null)) {
            mJsonCallback.postLoad(delayTime * 1000);
        }
    }

    public boolean isLoaded() {
        return (mAdInfos != null) && (mAdInfos.size() > 0);
    }

    @Override
    public Activity getActivity(AdClickHelper helper) {
        return mActivity;
    }

    public void onAdClick(ClickableAd adInfo, boolean hasClick) {
        mAdClickHelper.onAdClick(adInfo, hasClick);
    }

    @Override
    public void uploadEvent(ClickableAd adInfo, int eventId) {
        // The cast requires the clicked ad to be a PlatformAdInfo.
        invokeAdEventId((PlatformAdInfo) adInfo, eventId);
    }

    @Override
    public void adImgDidLoadWithUrlTag(int urlTag, PlatformAdInfo data, Object obj) {
        // The request object counts callbacks for one batch; validation runs only after every ad
        // in it has reported.
        AdRequest request = (AdRequest) obj;

        ++request.mCountImage;
        if (request.mCountImage >= request.mPlatformAdInfos.size()) {
            if ((mAdLoadListener == null) || (mJsonCallback == null)) {
                return;
            }
            ArrayList<PlatformAdInfo> adInfos = request.mPlatformAdInfos;
            int numOfValid = 0;
            PlatformAdInfo tempData;
            for (int i = 0; i < adInfos.size(); ++i) {
                tempData = adInfos.get(i);
                // Validation now requires the downloaded image path (needImage is true).
                // cachedImgCount records the result for the pruning pass below.
                if (mAdLoadListener.isValidAdInfo(tempData, true)) {
                    ++numOfValid;
                    tempData.cachedImgCount = 1;
                } else {
                    tempData.cachedImgCount = 0;
                }
            }
            // Invalid entries are removed only when the result is mixed. If none passed, the full
            // list is kept and reported as a failure, which lets onRequestFinish retry the
            // downloads on it. Example: 3 ads with 2 valid leave 2 and report success; 0 valid
            // leave all 3 and report failure.
            if ((numOfValid > 0) && (numOfValid < adInfos.size())) {
                for (int i = 0; i < adInfos.size(); ) {
                    tempData = adInfos.get(i);
                    if (tempData.cachedImgCount > 0) {
                        ++i;
                    } else {
                        adInfos.remove(i);
                    }
                }
            }
            mJsonCallback.onRequestFinish(adInfos, numOfValid > 0);
        }
    }

    @Override
    public void requestAd() {
        ConnectionFactory.requestSplashAd(mType, mJsonCallback);
    }

    @Override
    public Object getValidJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        JSONArray jsonArray = null;
        Object dataObject = object.opt("data");
        // The data field may be an array or a single object. A single non-null value is wrapped in
        // a new array so both shapes are filtered the same way.
        if (JSONArray.class.isInstance(dataObject)) {
            jsonArray = (JSONArray) dataObject;
        } else {
            if ((dataObject != null) && !JSONObject.NULL.equals(dataObject)) {
                jsonArray = new JSONArray();
                jsonArray.put(dataObject);
            }
        }
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            JSONObject tempObject = null;
            JSONArray tempArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); ++i) {
                tempObject = jsonArray.optJSONObject(i);
                mAdInfo.mJSONObject = tempObject;
                // Keeps only non-null objects that pass isValidAdInfo without the image check, so
                // mAdLoadListener must already be set.
                if (tempObject != null && mAdLoadListener.isValidAdInfo(mAdInfo, false)) {
                    tempArray.put(tempObject);
                }
            }

            if ((tempArray != null) && (tempArray.length() > 0)) {
                jsonArray = tempArray;
            } else {
                // Null means there are no usable ads, and AdNetProvider treats that as a failed
                // request.
                jsonArray = null;
            }
        } else {
            jsonArray = null;
        }

        return jsonArray;
    }

    @Override
    public Object parseAdInfo(Object object) {
        // Receives the filtered array from getValidJsonObject, so every entry is a JSON object.
        JSONArray array = (JSONArray) object;
        ArrayList<PlatformAdInfo> adInfos = new ArrayList<PlatformAdInfo>();
        for (int i = 0; i < array.length(); ++i) {
            adInfos.add(new PlatformAdInfo(array.optJSONObject(i)));
        }
        return adInfos;
    }

    @Override
    public void downloadImg(Object object) {
        String type = "";
        // The type name is passed as the image cache directory, which keeps each slot type's
        // images apart. An unknown type uses an empty name.
        switch (mType) {
            case AdController.TYPE_SPALSH:
                type = "Splash";
                break;
            case AdController.TYPE_INTERSTITIAL:
                type = "Intersti";
                break;
            case AdController.TYPE_APP_BANNER:
                type = "Banner";
                break;
            default:
                break;

        }
        ArrayList<PlatformAdInfo> infos = (ArrayList<PlatformAdInfo>) object;
        AdRequest request = new AdRequest(infos);
        for (PlatformAdInfo platformAdInfo : infos) {
            // Counts are reset so a retried batch starts clean. The shared AdRequest carries the
            // batch's callback counter.
            platformAdInfo.cachedImgCount = 0;
            platformAdInfo.downloadImgWithUrlTag(1, type, this, request);
        }
    }

    @Override
    public void multipleAdDidLoad(Object object, boolean success) {
        if (success) {
            // On failure mAdInfos keeps its previous list, which may have come from the cache, and
            // that list is what the listener receives.
            mAdInfos = (ArrayList<PlatformAdInfo>) object;
        }
        mAdLoadListener.multipleAdDidLoad(mAdInfos, success);
    }

    /**
     * Returns the delay in milliseconds before AdNetProvider retries a failed request: 30 seconds
     * for type 0 or 6, otherwise 0, which makes AdNetProvider retry at once. The attempt number is
     * not used.
     */
    @Override
    public long getDelayTimes(int nTry) {
        switch (mType) {
            case 0:
            case 6:
                return 30 * 1000; //scheduled if load fail
            default:
                break;
        }
        return 0;
    }

    public void invokeAdEventId(PlatformAdInfo adInfo, int eventId) {
        didUploadAdEventId(adInfo.getRequestId(), String.valueOf(adInfo.getAdType()), adInfo.getAdTypeId(), eventId);
    }

    public void invokeAdEventIds(ArrayList<PlatformAdInfo> array, int eventId) {
        for (PlatformAdInfo adInfo : array) {
            didUploadAdEventId(adInfo.getRequestId(), String.valueOf(adInfo.getAdType()), adInfo.getAdTypeId(), eventId);
        }
    }

    /**
     * Sends the event to the server, then notifies the listener unless destroy has dropped it.
     */
    public void didUploadAdEventId(String requestId, String adType, String adTypeId, int eventId) {
        ConnectionFactory.createUploadEvent(requestId, adType, adTypeId, eventId, null);
        if (mAdLoadListener != null) mAdLoadListener.didUploadAdEventId(requestId, eventId);
    }

    /**
     * Cancels scheduled work in the provider and detaches the click helper before dropping
     * references. Callbacks still pending then find a null loader or listener and stop.
     */
    public void destroy() {
        if (mJsonCallback != null) {
            mJsonCallback.destroy();
        }

        if (mAdClickHelper != null) {
            mAdClickHelper.clearUploadListener();
        }

        mActivity = null;
        mAdLoadListener = null;

        mJsonCallback = null;
        mAdClickHelper = null;
    }

    public interface AdLoadListener {
        int ADVIEW_SHOW = 2;
        int ADVIEW_CLICK = 3;
        int ADVIEW_HIDE = 4;

        int ADVIEW_NEW_INTENT = 8;

        void multipleAdDidLoad(ArrayList<PlatformAdInfo> adInfos, boolean bSucceed);


        boolean isValidAdInfo(PlatformAdInfo adInfo, boolean needImage);

        void didUploadAdEventId(String requestId, int eventId);
    }

    /**
     * Tracks one download batch: the ads requested and how many image callbacks have arrived.
     */
    private static class AdRequest {
        public ArrayList<PlatformAdInfo> mPlatformAdInfos = null;
        public int mCountImage = 0;

        public AdRequest(ArrayList<PlatformAdInfo> platformAdInfos) {
            mPlatformAdInfos = platformAdInfos;
        }
    }
}
