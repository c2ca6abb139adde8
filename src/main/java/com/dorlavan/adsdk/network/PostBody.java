/*
 * Encodes a parameter map as a UTF-8 form body, URL-encoding each key and value, so {"a b": "x&y"}
 * becomes a+b=x%26y.
 */
package com.dorlavan.adsdk.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The request parameters as a form body: key=value pairs joined by '&', UTF-8 URL-encoded.
 */
public class PostBody {
    private HashMap<String, String> mParams;

    public PostBody(HashMap<String, String> params) {
        mParams = params;
    }

    public byte[] getRaw() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the pairs may come out in any order; an empty
        // map gives an empty body.
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }
}
