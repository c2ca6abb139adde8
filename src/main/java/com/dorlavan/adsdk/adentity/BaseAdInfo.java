/*
 * Holds one ad's JSON object and provides typed lookups that fall back to an empty string, zero or
 * false when a key is missing. The JSON field is transient, so subclasses must serialize it
 * themselves.
 */
package com.dorlavan.adsdk.adentity;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseAdInfo implements Serializable {
    public transient JSONObject mJSONObject = null;

    public BaseAdInfo(JSONObject object) {
        mJSONObject = object;
    }

    /**
     * The typed getters dereference mJSONObject, so they assume this returns true.
     */
    public boolean isValid() {
        return mJSONObject != null;
    }

    protected String getString(String key) {
        return mJSONObject.optString(key, "");
    }

    protected int getInt(String key) {
        return mJSONObject.optInt(key, 0);
    }

    protected long getLong(String key) {
        return mJSONObject.optLong(key, 0);
    }

    protected double getDouble(String key) {
        return mJSONObject.optDouble(key, 0);
    }

    /**
     * Parses leniently from the first character of the trimmed string: t, T, y, Y or a digit from
     * 1 to 9 means true, and anything else means false. Example: "yes" and "10" give true, while
     * "0", "no" and a missing key (default "false") give false. An empty string falls back to '0'.
     */
    protected boolean getBoolean(String key) {
        boolean value = false;
        String valueString = mJSONObject.optString(key, "false").trim();
        int length = valueString.length();
        int firstCharValue = '0';
        if (length > 0) {
            firstCharValue = valueString.charAt(0);
        }

        switch (firstCharValue) {
            case 'T':
            case 'Y':
            case 't':
            case 'y':
                value = true;
                break;
            default:
                if ('1' <= firstCharValue && firstCharValue <= '9') {
                    value = true;
                }
                break;
        }
        return value;
    }
}
