/*
 * Computes an MD5 digest of a byte array, either as raw bytes or as a lowercase-or-uppercase hex
 * string from Hex. Both methods return null when the platform has no MD5 algorithm.
 */
package com.dorlavan.adsdk.decrypt;

import com.dorlavan.adsdk.util.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    /**
     * Hashes the whole array in one update call. A null array throws NullPointerException, since
     * data.length is read first.
     */
    public static byte[] encryptByte(byte[] data) {
        byte[] digests = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, data.length);
            digests = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        }
        return digests;
    }

    public static String encrypt(byte[] data) {
        String ret = null;
        byte[] digests = encryptByte(data);
        if (digests != null) {
            ret = Hex.toHexString(digests);
        }
        return ret;
    }
}
