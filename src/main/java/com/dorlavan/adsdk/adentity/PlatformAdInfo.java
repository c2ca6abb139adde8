/*
 * Exposes an ad's JSON fields under the accessor names the banner, interstitial and splash info
 * interfaces expect, together with the local path of its downloaded image. Image loading goes
 * through DownloadImageMng and reports back to an AdImgLoaderDelegate with the caller's tag and
 * data. Custom writeObject and readObject methods carry the transient JSON through Java
 * serialization for the splash cache.
 */
package com.dorlavan.adsdk.adentity;

import com.dorlavan.adsdk.adinfo.BannerAdInfo;
import com.dorlavan.adsdk.adinfo.InterstitialAdInfo;
import com.dorlavan.adsdk.adinfo.SplashAdInfo;
import com.dorlavan.adsdk.util.DownloadImageMng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAdInfo extends BaseAdInfo implements BannerAdInfo.All, InterstitialAdInfo, SplashAdInfo, Serializable {
    /**
     * Changing this value makes existing cache files fail to deserialize with
     * InvalidClassException, which SplashAd logs before starting with no ads.
     */
    private static final long serialVersionUID = -5526493016453821449L;
    /**
     * Stays empty until an image download completes. SplashAd's validity check tests it when
     * needImage is set.
     */
    public String pathOfAdImg = "";
    /**
     * The controller sets this to 1 or 0 after the downloads to mark which entries passed
     * validation. It is also written to the cache.
     */
    public int cachedImgCount = 0;

    public PlatformAdInfo(JSONObject object) {
        super(object);
    }

    @Override
    public String getAdImgUrl() {
        return getString("adImgUrl");
    }

    @Override
    public String getAdTitle() {
        return getString("adTitle");
    }

    @Override
    public long getAdRefreshSeconds() {
        return getLong("adTime");
    }

    public long getStartTime() {
        return getLong("startTime");
    }

    public long getEndTime() {
        return getLong("endTime");
    }

    @Override
    public String getAdLinkedUrl() {
        return getString("adUrl");
    }

    @Override
    public String getRequestId() {
        return getString("id");
    }

    @Override
    public String getAdTypeId() {
        return getString("adTypeId");
    }

    @Override
    public int getAdType() {
        return getInt("adType");
    }

    /**
     * Reads the same "id" key as getRequestId.
     */
    public String getAdTag() {
        return getString("id");
    }

    @Override
    public boolean getEnableIgnore() {
        return getBoolean("isshowskip");
    }

    public int getImageHeight() {
        return getInt("adImgH");
    }

    public int getImageWidth() {
        return getInt("adImgW");
    }

    @Override
    public String getAdImgPath() {
        return pathOfAdImg;
    }

    public void downloadImgWithUrlTag(final int urlTag, String cacheDirectory,
                                      final AdImgLoaderDelegate loader,
                                      final Object userData) {
        final String urlPath = getAdImgUrl();
        // The callback stores the returned file path whatever the error value is. It then always
        // notifies the delegate, so the per-batch counter advances for every ad.
        DownloadImageMng.getInstance().addDownloadDuty(urlPath, cacheDirectory, new DownloadImageMng.DownloadImageListener() {

            @Override
            public void onDownloadImageFinish(Error error, String imgUrl, String filePath) {
                pathOfAdImg = filePath;
                loader.adImgDidLoadWithUrlTag(urlTag, PlatformAdInfo.this, userData);
            }
        });
    }

    @Override
    public boolean isValidClicableAd() {
        return !(getAdLinkedUrl().isEmpty());
    }

    /**
     * The stream format is the image path, then the JSON text, then the image count, and
     * readObject must read them in exactly this order. writeUTF rejects strings whose encoded form
     * exceeds 65,535 bytes, so an oversized JSON payload makes the cache save fail with an
     * IOException.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeUTF(pathOfAdImg);
        oos.writeUTF(mJSONObject.toString());
        oos.writeInt(cachedImgCount);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException, JSONException {
        pathOfAdImg = ois.readUTF();
        String jsonString = ois.readUTF();
        mJSONObject = new JSONObject(jsonString);
        cachedImgCount = ois.readInt();
    }

    @Override
    public int getClickType() {
        return 2;
    }

    @Override
    public BannerAdInfo.Img getLayoutImg() {
        return this;
    }

    @Override
    public BannerAdInfo.Text getLayoutText() {
        return this;
    }

    @Override
    public boolean getShouldDiscount() {
        return true;
    }

    public interface AdImgLoaderDelegate {
        void adImgDidLoadWithUrlTag(int urlTag, PlatformAdInfo data, Object obj);
    }
}
