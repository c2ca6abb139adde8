/*
 * Builds ADHttpConnection objects for ad loading and event reporting, and starts them on the main
 * thread. Each connection pairs an AdContentProvider, which supplies the address and parameters,
 * with a new JsonDataReceiver that collects and decodes the reply. The caller's
 * ProtocolJsonCallback is attached as the listener. Start-up is posted to a main-looper Handler,
 * so the request methods return before connect runs.
 */
package com.dorlavan.adsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.provider.ADHttpConnection;

import java.util.HashMap;

public class ConnectionFactory {
    static void connectOnMainLooper(final ADHttpConnection connection) {
        // A Handler bound to the main Looper makes connect run on the main thread, whichever
        // thread asked for the ad.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connection.connect();
            }
        });
    }

    public static void requestBannerAd(String adType, ProtocolJsonCallback listener) {
        ADHttpConnection con = new ADHttpConnection(new AdContentProvider(adType, EncrptFactory.defaultEncrpter()), new JsonDataReceiver());
        // The listener is attached before posting, so it is in place when connect later runs.
        con.mConnectionListener = listener;
        connectOnMainLooper(con);
    }

    /**
     * Same as the banner request, except the int ad type becomes its decimal string inside
     * AdContentProvider.
     */
    public static void requestSplashAd(int adType, ProtocolJsonCallback listener) {
        ADHttpConnection con = new ADHttpConnection(new AdContentProvider(adType, EncrptFactory.defaultEncrpter()), new JsonDataReceiver());
        con.mConnectionListener = listener;
        connectOnMainLooper(con);
    }

    public static void createUploadEvent(final String id, final String adType, final String adTypeId, int event, ProtocolJsonCallback listener) {
        // Click events go to the "click" api and show events go to "pv". Any other event value
        // sends nothing, and the listener is never called. Both reports use an anonymous provider
        // that adds "id" and "adTypeId" to the session parameters.
        if (event == AdController.AdLoadListener.ADVIEW_CLICK) {
            //上传点击事件
            ADHttpConnection con = new ADHttpConnection(new AdContentProvider(adType, "click", EncrptFactory.defaultEncrpter()) {
                @Override
                public HashMap<String, String> getRequestParam() {
                    HashMap<String, String> params = super.getRequestParam();
                    params.put("id", id);
                    params.put("adTypeId", adTypeId);
                    return params;
                }
            }, new JsonDataReceiver());
            con.mConnectionListener = listener;
            connectOnMainLooper(con);
        } else if (event == AdController.AdLoadListener.ADVIEW_SHOW) {
            //上传曝光事件
            ADHttpConnection con = new ADHttpConnection(new AdContentProvider(adType, "pv", EncrptFactory.defaultEncrpter()) {
                @Override
                public HashMap<String, String> getRequestParam() {
                    HashMap<String, String> params = super.getRequestParam();
                    params.put("id", id);
                    params.put("adTypeId", adTypeId);
                    return params;
                }
            }, new JsonDataReceiver());
            con.mConnectionListener = listener;
            connectOnMainLooper(con);
        }
    }

    public static void uploadBanner(String source, int eventType, ProtocolJsonCallback listener) {

    }
}
