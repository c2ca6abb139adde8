/*
 * Wraps an AdController set up for the splash type and gives it the listener that decides which
 * ads are valid, caches each successful load and forwards show, click, hide and new-intent events
 * to the app's SplashAdListener. When it is constructed it restores the last saved ad list from a
 * serialized file on external storage, so showAd can succeed before any network load completes.
 * Reading that cache also schedules the next network load from the first cached ad's end time.
 * Call setAdListener before loadAd so that results are delivered. showAd opens the ad screen only
 * when a non-empty list is held and the device is not in portrait.
 */
package com.dorlavan.adsdk;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.BaseAdInfo;
import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.SplashContainer;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;

/**
 * SDK splash ad.
 */
public class SplashAd {
    /**
     * Cache location. It holds the serialized ad list followed by the Date it was written, in that
     * order; saveCache writes them and getCacheAdInfo reads them back in the same order.
     */
    private static final String sCacheFilePath = StorageUtil.getSdcardPath() + File.separator + "splash.dat";
    private SplashAdListener mSplashAdListener = null;
    private AdController mAdController = new AdController();

    /**
     * @param activity The activity of the calling context
     * @param appKey your api-key
     */
    public SplashAd(Activity activity, String appKey) {
        ADSDK.initialize(activity.getApplicationContext(), appKey);
        mAdController.mType = AdController.TYPE_SPALSH; //splash type
        mAdController.mActivity = activity;
        mAdController.mAdid = "1";
        try {
            // A missing or unreadable cache file throws here and is only logged. mAdInfos then
            // stays null, so isLoaded is false until a network load succeeds. No listener is set
            // yet, so nothing is reported for the cached list.
            mAdController.mAdInfos = getCacheAdInfo();
        } catch (ClassNotFoundException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        mAdController.mAdLoadListener = new AdController.AdLoadListener() {
            @Override
            public void multipleAdDidLoad(ArrayList<PlatformAdInfo> adInfos, boolean bSucceed) {
                // On success the list is written to the cache before the app is told, so the next
                // SplashAd built can show these ads without waiting for a network load.
                if (bSucceed) {
                    try {
                        //save all the ads
                        saveCache(adInfos);
                    } catch (IOException e) {
                        LogUtil.e(e);
                    }

                    // Ad ready.
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdvertisementDataDidLoadSuccess();
                    }
                } else {
                    // On failure the controller keeps its current list, which may be the cached
                    // one, so isLoaded can still return true after this callback.
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdvertisementDataDidLoadFailure();
                    }
                }
            }

            @Override
            public boolean isValidAdInfo(PlatformAdInfo adInfo, boolean needImage) {
                // Accepts an ad only if it has a click-through URL. With needImage the downloaded
                // image path must be set; without it only an image URL is required. The controller
                // passes false while filtering raw JSON and true after the image downloads.
                if (adInfo.isValidClicableAd()) {
                    if (needImage) {
                        return !adInfo.getAdImgPath().isEmpty();
                    } else {
                        return !adInfo.getAdImgUrl().isEmpty();
                    }

                }
                return false;
            }

            @Override
            public void didUploadAdEventId(String requestId, int eventId) {
                if (mSplashAdListener == null) {
                    return;
                }

                // Maps the controller's event ids to listener calls; any id not listed is ignored.
                switch (eventId) {
                    case ADVIEW_SHOW:
                        mSplashAdListener.onAdvertisementViewDidShow();
                        break;
                    case ADVIEW_CLICK:
                        mSplashAdListener.onAdvertisementViewDidClick();
                        break;
                    case ADVIEW_HIDE:
                        mSplashAdListener.onAdvertisementViewDidHide();
                        break;
                    case ADVIEW_NEW_INTENT:
                        mSplashAdListener.onAdvertisementViewWillStartNewIntent();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * set ad event listener
     *
     * @param listener {@link SplashAdListener} the listener
     */
    public void setAdListener(SplashAdListener listener) {
        this.mSplashAdListener = listener;
    }

    /**
     * @return true if the ad is already loaded
     */
    public boolean isLoaded() {
        return mAdController.isLoaded();
    }

    /**
     * Start to load the ad.
     */
    public void loadAd() {
        mAdController.loadAd();
    }

    /**
     * show splash ad. <br/>
     * The ad is not shown in portrait mode.
     *
     * @return true if the ad will show
     */
    public boolean showAd() {
        if (!isLoaded()) {
            return false;
        }
        // The portrait check reads the orientation from the activity stored in the controller.
        if (DeviceUtil.isPortrait(mAdController.mActivity)) {
            return false;
        }
        // The container is given the same controller that holds the loaded ad list.
        SplashContainer container = new SplashContainer(mAdController);
        ADActivity.startAdActivity(mAdController.mActivity, container);
        return true;
    }

    /**
     * release the resources
     */
    public void destroy() {
        if (mAdController != null) {
            mAdController.destroy();
        }
        // With the controller nulled, later calls to isLoaded, loadAd or showAd throw
        // NullPointerException, so destroy must be the last call.
        mAdController = null;
        mSplashAdListener = null;
    }

    /**
     * Overwrites the cache file and creates any missing parent directories first. An IOException
     * propagates to the load callback, which logs it.
     */
    private void saveCache(Object object) throws IOException {
        File file = new File(sCacheFilePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.writeObject(new Date()); //save date of caching
            objectOutputStream.close();
        } finally {
            fileOutputStream.close();
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PlatformAdInfo> getCacheAdInfo() throws IOException, ClassNotFoundException {
        ArrayList<PlatformAdInfo> resultList = null;
        FileInputStream fileInputStream = new FileInputStream(sCacheFilePath);
        // Only the four classes the cache is written with are resolved. Any other class name in
        // the file throws InvalidClassException before an object of that class is created, so a
        // new serialized field type in PlatformAdInfo must be added to this list.
        ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name)
                        && !PlatformAdInfo.class.getName().equals(name)
                        && !BaseAdInfo.class.getName().equals(name)
                        && !Date.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in splash cache");
                }
                return super.resolveClass(desc);
            }
        };

        resultList = (ArrayList<PlatformAdInfo>) objectInputStream.readObject();

        if (resultList != null) {
            // Drops null entries and entries without JSON. i advances only when nothing was
            // removed, so the entry that shifts into slot i is not skipped. Example: [valid,
            // invalid, valid] leaves two entries, and i ends at 2.
            for (int i = 0; i < resultList.size(); ) {
                PlatformAdInfo adInfo = resultList.get(i);
                if (adInfo == null || !adInfo.isValid()) {
                    resultList.remove(i);
                } else {
                    ++i;
                }
            }
        }

        // The Date is read second because saveCache wrote it after the list. If the first entry
        // has expired, the whole cached list is discarded.
        if (isExpire(resultList, (Date) objectInputStream.readObject())) {
            resultList = null;
        }

        objectInputStream.close();
        return resultList;
    }

    /**
     * Decides expiry from the first entry only, comparing its startTime and endTime with
     * System.currentTimeMillis, so those fields are epoch milliseconds. It also schedules the next
     * load: for a current ad the delay is the time left until endTime, and for an expired or
     * not-yet-started ad it is one second. Example: an endTime 90,500 ms from now gives 90
     * seconds, which the controller turns back into 90,000 ms. Less than one second left gives 0,
     * and nothing is scheduled.
     */
    private boolean isExpire(ArrayList<PlatformAdInfo> adInfos, Date cacheDate) {
        boolean expire = false;
        if (adInfos != null && adInfos.size() > 0) {
            PlatformAdInfo info = adInfos.get(0);
            long startTime = info.getStartTime();
            long endTime = info.getEndTime();

            long now = System.currentTimeMillis();
            long delayMillis = (endTime - now);    //for next request.
            if (now > endTime || now < startTime) {
                expire = true;
                delayMillis = 1000;
            }
            mAdController.postLoadAd(delayMillis / 1000);
        }
        return expire;
    }

    /**
     * Splash ad listener interface
     */
    public interface SplashAdListener extends AdListener {

        /**
         * the ad is hidden.
         */
        void onAdvertisementViewDidHide();

    }
}
