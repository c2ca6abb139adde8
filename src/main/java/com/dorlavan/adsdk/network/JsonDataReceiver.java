/*
 * Collects a response body in memory and decodes it with Decoder once reading ends. reset must be
 * called before write, because the buffer is created there. read then parses the collected bytes
 * and stores the JSON and the error, which getData and getError return.
 */
package com.dorlavan.adsdk.network;

import android.annotation.SuppressLint;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.provider.DataReceiver;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class JsonDataReceiver implements DataReceiver<JSONObject> {
    private ByteArrayOutputStream mOutputStream = null;
    private ADError mError = null;
    private JSONObject mJSONObject = null;

    public void reset() {
        // The buffer is created on first reset with a 1024-byte initial capacity, then reused and
        // cleared on later resets.
        if (null == mOutputStream) {
            mOutputStream = new ByteArrayOutputStream(1024);
        }
        mOutputStream.reset();
    }

    public void write(byte[] data, int length) {
        // Appends only the first length bytes, so the caller's array may be larger than the data.
        mOutputStream.write(data, 0, length);
    }

    public byte[] getByte() {
        return mOutputStream.toByteArray();
    }

    public JSONObject getJson() {

        return mJSONObject;
    }

    public JSONObject getData() {
        return getJson();
    }

    public void read() {
        Decoder decoder = new Decoder();
        // parse's result is ignored. With a nonzero server code, the JSON stays available and the
        // code is carried in the error.
        decoder.parse(getByte());
        mJSONObject = decoder.getJson();
        mError = decoder.getError();
    }

    public ADError getError() {
        return mError;
    }

    public void disconnect() {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {

        int errorCode = 0;
        String errorDescription = "";
        String resultString = "";

        if (null != mError) {
            errorCode = mError.mErrorCode;
            errorDescription = mError.mErrorDes;
        }

        if (null != mJSONObject) {
            resultString = mJSONObject.toString();
        }
        return String
                .format("<ProtocolDataReceiver: error_code = %s, "
                                + "error_description = %s, \n  result = %s>",
                        errorCode, errorDescription, resultString);
    }
}
