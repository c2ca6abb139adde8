/*
 * sign hashes text plus key; verify recomputes that hash and compares it with the given signature.
 */
package net.dorlevik.etrip.http.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature: the MD5 (lower-case hex) of the text followed by the key.
 */
public class MD5 {

	public static String sign(String text, String key, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff makes a negative byte 0–255, so -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Only an unknown charset name can really fail here.
			throw new IllegalStateException(e);
		}
	}

	public static boolean verify(String text, String sign, String key, String charset) {
		// The comparison ignores case, and a null sign gives false.
		return sign(text, key, charset).equalsIgnoreCase(sign);
	}
}
