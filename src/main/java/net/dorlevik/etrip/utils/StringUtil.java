/*
 * Formats numbers with fixed decimals and hides phone digits.
 */
package net.dorlevik.etrip.utils;

import java.text.DecimalFormat;

/**
 * Text formatting.
 */
public class StringUtil {

    /**
     * Rounds half-even in the default locale: 0.25 gives "0.2".
     */
    public static String keepOneDecimalPlaces(double d) {
        return new DecimalFormat("0.0").format(d);
    }

    public static String keepTwoDecimalPlaces(double d) {
        return new DecimalFormat("0.00").format(d);
    }

    /**
     * A phone number with its middle four digits hidden, e.g. 138****1234.
     */
    public static String getSecretPhone(String mobile) {
        // Null or shorter numbers come back unchanged.
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        // "13812345678" keeps "138", index 7 onward "5678": 138****5678.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
