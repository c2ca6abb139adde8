/*
 * Holds an error code and description pair, both public. newInstance keeps the empty default when
 * given a null description, so it never yields a null mErrorDes.
 */
package com.dorlavan.adsdk.error;

public class ADError {
    public int mErrorCode = 0;
    public String mErrorDes = "";

    public static ADError newInstance(int code, String description) {
        ADError error = new ADError();
        error.mErrorCode = code;
        if (null != description) {
            error.mErrorDes = description;
        }
        return error;
    }

    @Override
    public String toString() {
        return "ADError:<code:" + mErrorCode + ", description " + mErrorDes + ">";
    }
}
