/*
 * Turns bytes into a lower-case hex string; an empty array gives an empty string.
 */
package com.dorlavan.adsdk.decrypt;

public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xf undoes sign extension: byte -1 gives (b>>4)&0xf = 15 and b&0xf =
            // 15, so "ff".
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
