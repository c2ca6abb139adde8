/*
 * Extracts the resultStatus value from a raw payment answer and keeps it as text.
 */
package net.dorlevik.etrip.vo;

import android.text.TextUtils;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}". 9000 is paid, 8000 is being
 * processed, anything else failed.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // A null or empty answer leaves resultStatus null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                // For the part resultStatus={9000}, the substring runs from just after the opening
                // brace to the last closing brace, giving 9000.
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
