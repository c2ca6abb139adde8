/*
 * Drives network loading for a ContentLoader. loadAd starts a request unless one is in flight,
 * onGetJson receives the JSON response, and onRequestFinish receives the outcome after the image
 * downloads. A single retryCount caps both request retries and download retries at three. A
 * Handler runs delayed retries and delayed reloads, each guarded by a flag so at most one of each
 * is pending.
 */
package com.dorlavan.adsdk.adimpl;

import android.os.Handler;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.network.ProtocolJsonCallback;
import com.dorlavan.adsdk.provider.ADHttpConnection;

import org.json.JSONObject;

public class AdNetProvider extends ProtocolJsonCallback {
    public ContentLoader mContentLoader = null;
    /**
     * Set from the start of a request until onGetJson runs; while it is set, loadAd does nothing.
     * Image downloads continue after it is cleared.
     */
    protected boolean loading = false;
    protected boolean requestScheduled = false, loadScheduled = false;
    protected int retryCount = 0;
    protected Handler handler = null;
    protected Runnable retryRunnable = null, loadRunnable = null;

    public AdNetProvider(ContentLoader contentLoader) {
        mContentLoader = contentLoader;
    }

    public void loadAd() {
        // A fresh load cancels any pending retry, and request(false) resets retryCount to 0.
        if (!loading) {
            cancelRequest();
            request(false);
        }
    }

    @Override
    public void onGetJson(ADHttpConnection connection, ADError err, JSONObject obj) {
        loading = false;
        if (mContentLoader == null) {
            return;
        }

        Object validData = mContentLoader.getValidJsonObject(obj);
        if (validData != null) {
            Object contentInfo = mContentLoader.parseAdInfo(validData);
            mContentLoader.downloadImg(contentInfo);
        } else {
            // Failure is reported in both branches, but a retry is scheduled only while retryCount
            // is below 3. Example: with a zero delay the count goes 0, 1, 2, 3, which gives at
            // most three retries after the first request.
            if (retryCount < 3) {
                mContentLoader.multipleAdDidLoad(null, false);
                postRequest(mContentLoader.getDelayTimes(retryCount + 1));
            } else {
                mContentLoader.multipleAdDidLoad(null, false);
            }
        }
    }

    public void onRequestFinish(Object data, boolean requestSucceed) {
        if (mContentLoader == null) {
            return;
        }
        mContentLoader.multipleAdDidLoad(data, requestSucceed);
        // A failed image phase re-runs the downloads on the same list. This shares retryCount with
        // request retries, so retries already spent on requests leave fewer for downloads.
        if ((!requestSucceed) && (retryCount < 3)) {
            ++retryCount;
            mContentLoader.downloadImg(data);
        }
    }

    private void request(boolean addCount) {
        retryCount = addCount ? (retryCount + 1) : 0;
        loading = true;
        mContentLoader.requestAd();
    }

    private void ensureHandler() {
        // new Handler() binds to the calling thread's Looper, so the first scheduling call must
        // come from a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
    }

    private void ensureRunnable() {
        ensureHandler();
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    requestScheduled = false;
                    request(true);
                }
            };
        }
    }

    private void postRequest(long delayTime) {
        // A non-positive delay retries synchronously, inside the current callback.
        if (delayTime <= 0) {
            request(true);
        } else {
            ensureRunnable();
            requestScheduled = true;
            handler.postDelayed(retryRunnable, delayTime);
        }
    }

    private void cancelRequest() {
        if (requestScheduled) {
            requestScheduled = false;
            handler.removeCallbacks(retryRunnable);
        }
    }

    public void ensureLoadAd() {
        ensureHandler();
        if (loadRunnable == null) {
            loadRunnable = new Runnable() {
                @Override
                public void run() {
                    loadScheduled = false;
                    loadAd();
                }
            };
        }
    }

    public void postLoad(long delayTime) {
        // A call made while a load is already pending is ignored, so the earlier delay stands.
        if (!loadScheduled) {
            ensureLoadAd();
            loadScheduled = true;
            handler.postDelayed(loadRunnable, delayTime);
        }
    }

    public void cancelLoad() {
        if (loadScheduled) {
            loadScheduled = false;
            handler.removeCallbacks(loadRunnable);
        }
    }

    /**
     * Cancels the pending retry and load runnables before dropping the handler. Later onGetJson or
     * onRequestFinish calls then return early because the loader is null.
     */
    public void destroy() {
        cancelRequest();
        cancelLoad();
        mContentLoader = null;
        handler = null;
        retryRunnable = null;
        loadRunnable = null;
    }

    public interface ContentLoader {
        void requestAd();

        Object getValidJsonObject(JSONObject object);

        Object parseAdInfo(Object object);

        void downloadImg(Object object);

        void multipleAdDidLoad(Object object, boolean success);

        long getDelayTimes(int nTry);
    }
}
