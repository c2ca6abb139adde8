/*
 * Describes one ad-server request: an endpoint address picked by debug mode and api name, and a
 * POST body built from the shared session parameters plus "adType". The int constructor leaves
 * mApi at its "getAd" default, the same api the two-argument String constructor passes.
 */
package com.dorlavan.adsdk.network;

import android.annotation.SuppressLint;

import com.dorlavan.adsdk.DebugHelper;
import com.dorlavan.adsdk.provider.ContentProvider;
import com.dorlavan.adsdk.util.LogUtil;

import java.util.HashMap;

public class AdContentProvider extends ContentProvider {
    private String mAdType;
    private EncrptFactory.Encrptor mEncrptor = null;
    private String mApi = "getAd";

    public AdContentProvider(String adType, EncrptFactory.Encrptor encrptor) {
        this(adType, "getAd", encrptor);
    }

    public AdContentProvider(int adType, EncrptFactory.Encrptor encrptor) {
        mAdType = String.valueOf(adType);
        mEncrptor = encrptor;
    }

    public AdContentProvider(String adType, String api, EncrptFactory.Encrptor encrptor) {
        mAdType = adType;
        mEncrptor = encrptor;
        mApi = api;
    }

    @Override
    public String getApiAddress() {
        // The production host is swapped for the test host when DebugHelper reports debug mode.
        // The api name is appended in both cases, for example ".../api/click".
        String url = "https://ads.example/api/" + mApi;
        if (DebugHelper.getInstance().isDebug()) {
            url = "http://test.ads.example/api/" + mApi;
        }
        return url;
    }

    @Override
    public byte[] getRequestBody() {
        try {
            PostBody body = new PostBody(getRequestParam());
            return body.getRaw();
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // Reached only when building the PostBody throws. The exception is logged and null is
        // returned as the body.
        return null;
    }

    @Override
    public HashMap<String, String> getRequestParam() {
        // SessionHelper returns a new map on each call, so subclasses can add keys after
        // super.getRequestParam() without touching other requests.
        HashMap<String, String> params = SessionHelper.getRequestParam();
        params.put("adType", String.valueOf(mAdType));
        return params;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String
                .format("<ProtocolContentProvider: action_id = %s, \n  param = >", mAdType);
    }
}
