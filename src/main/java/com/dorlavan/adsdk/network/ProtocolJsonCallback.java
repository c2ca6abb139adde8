/*
 * Adapts a connection's finish callback into a JSON-typed one. It logs the error, casts the
 * response to JSONObject, and forwards both to onGetJson for subclasses to handle.
 */
package com.dorlavan.adsdk.network;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.provider.ADHttpConnection;
import com.dorlavan.adsdk.provider.ConnectionListener;
import com.dorlavan.adsdk.util.LogUtil;

import org.json.JSONObject;

public abstract class ProtocolJsonCallback implements ConnectionListener {

    @Override
    public void onFinish(ADHttpConnection con, ADError error, Object responseObject) {

        // Error code 2 calls SessionHelper.destroy before the response is handled. error must be
        // non-null, because mErrorCode is read unconditionally.
        if (error.mErrorCode == 2) {
            SessionHelper.destroy();
        }

        JSONObject jsonObject = null;
        if (responseObject != null) {
            try {
                // A response of another type fails the cast, is logged, and reaches onGetJson as
                // null.
                jsonObject = (JSONObject) responseObject;
                LogUtil.d("ProtocolJsonCallback", "connection callback: error = "
                        + error.toString());
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            LogUtil.d("ProtocolJsonCallback", "ADHttpConnection callback: error = "
                    + error.toString());
        }

        onGetJson(con, error, jsonObject);
    }

    public abstract void onGetJson(ADHttpConnection con, ADError error, JSONObject jsonObject);

}
