/*
 * Turns a response body into a JSONObject and an ADError. The "code" field becomes the error code
 * and "message" becomes its description. parse returns true only for code 0.
 */
package com.dorlavan.adsdk.network;

import android.text.TextUtils;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.ResponseUtil;

import org.json.JSONObject;

public class Decoder {
    public ADError mError = null;
    private JSONObject mJson = null;

    public ADError getError() {
        return mError;
    }

    public void setError(ADError error) {
        mError = error;
    }

    public JSONObject getJson() {
        return mJson;
    }

    public boolean parse(byte[] data) {
        // If decoding fails, getJson yields null, the error becomes -4 "json decode error", and
        // parseJson is skipped.
        mJson = getJson(data);
        if (mJson == null) {
            setError(ADError.newInstance(-4, "json decode error"));
            return false;
        }

        return parseJson();
    }

    private JSONObject getJson(byte[] bytes) {
        try {

            return (JSONObject) ResponseUtil.getJsonObject(bytes, "utf-8");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    private boolean parseJson() {
        // A missing, empty or non-numeric code maps to -4, each case with its own description. For
        // example, "0" succeeds, "5" returns false with error 5 and the server message, and "ok"
        // gives -4.
        String errno = mJson.optString("code", null);

        if (TextUtils.isEmpty(errno)) {
            setError(ADError.newInstance(-4, NetErrorUtil
                    .abSent("ResultCode")));
            return false;
        }
        int code = 0;
        try {
            code = Integer.parseInt(errno);
        } catch (NumberFormatException e) {
            setError(ADError.newInstance(-4, NetErrorUtil
                    .formatError("ResultCode")));
            return false;
        }

        String errmsg = mJson.optString("message", null);

        // The error is set even on success, so callers still see code 0 with the message.
        setError(ADError.newInstance(code, errmsg));
        return code == 0;
    }
}
