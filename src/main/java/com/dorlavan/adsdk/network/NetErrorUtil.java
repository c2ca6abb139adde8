/*
 * Loads a JSON table of error descriptions from an asset once, when the class initialises, and
 * looks them up by numeric code. It also builds the short messages Decoder uses for missing or
 * malformed result codes.
 */
package com.dorlavan.adsdk.network;

import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.PackageUtil;
import com.dorlavan.adsdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class NetErrorUtil {

    /**
     * Stays null if the asset is missing or unreadable, and then every lookup returns an empty
     * string.
     */
    private static final JSONObject JSON_ERROR = loadErrorFile();

    private static JSONObject loadErrorFile() {
        JSONObject jsonError = null;
        InputStream ins = ResourceUtil.getResourceAsStream("res_bdappx/values/bdappx_errorDescription",
                PackageUtil.getContext().getAssets());

        if (ins == null) {
            LogUtil.d("failed to load error description file");
            return jsonError;
        }

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int b = -1;
            // Copies the stream in 1024-byte chunks until read returns -1. The bytes are turned
            // into a string using the platform default charset.
            while ((b = ins.read(buf)) != -1) {
                bout.write(buf, 0, b);
            }
            String jsonStr = bout.toString();
            bout.close();
            ins.close();
            LogUtil.d("error descripiton jsonStr:" + jsonStr);

            jsonError = new JSONObject(jsonStr);
        } catch (Exception e) {
            LogUtil.d("failed to read error json string");
        }
        return jsonError;
    }

    public static String getErrorDesc(int errno) {
        if (JSON_ERROR == null) {
            return "";
        }
        // The code is formatted as a decimal key, so 404 looks up "404". An absent key gives
        // optString's empty string.
        return JSON_ERROR.optString(String.format("%d", errno));
    }

    public static String formatError(String msg) {
        return "foramt error : " + msg;
    }

    public static String abSent(String msg) {

        return "absent key : " + msg;
    }
}
