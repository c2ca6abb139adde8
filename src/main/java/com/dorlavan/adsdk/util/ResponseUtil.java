/*
 * Turns raw response bytes into a string or a parsed JSON value, and reads optional JSON fields
 * with JSON null treated as absent.
 */
package com.dorlavan.adsdk.util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseUtil {

	/**
	 * parse the byte[] response
	 * 
	 * @param resp
	 * @param charset
	 * @return null on failure, else return values
	 */
	public static Object getJsonObject(byte[] resp, String charset) throws JSONException
	{
		if (resp == null)
			return null;
		Object values = null;
		// Null when the charset is unsupported, because byte2String swallows the encoding
		// exception.
		Object st = byte2String(resp, charset);
		if (st != null && (values = st) != null) {
			st = st.toString().trim();
			values = null;
			// Only text starting with { or [ after trimming is parsed, giving a JSONObject or
			// JSONArray; anything else is returned as the trimmed string, and malformed JSON
			// throws JSONException to the caller.
			if (((String) st).startsWith("{") || ((String) st).startsWith("[")) {

				JSONTokener jsonTokener = new JSONTokener(((String) st));
				values = jsonTokener.nextValue();
			}
		}

		if (values == null)
			values = st;
		
		return values;
	}

	/**
	 * encode the byte[] into string
	 */
	public static String byte2String(byte[] resp, String charset)
	{
		String ret = null;
		if (resp != null) {
			try {
				ret = new String(resp, charset);
			} catch (UnsupportedEncodingException e) { }
		}
		
		return ret;
	}

	/**
	 * getString, with handling NULL values
	 * 
	 * @see org.json.JSONObject.optString(String name);
	 */
	public static String optString(JSONObject on, String name) {
		Object object = on.opt(name);
		if (object == null) {
			return null;
		}
		else if (JSONObject.NULL.equals(object)) {
			return null;
		}
		else {
			// Non-string values come back as text, so a number 5 gives "5".
			return object.toString();
		}
	}

	/**
	 * getBoolean, with handling NULL values
	 * 
	 * @see org.json.JSONObject.optBoolean(String name);
	 */
	public static Boolean optBoolean(JSONObject on, String name) {
		// A missing key, JSON null and any type other than Boolean, Integer or String give false.
		Object object = on.opt(name);
		if (object == null) {
			return false;
		}
		else if (JSONObject.NULL.equals(object)) {
			return false;
		}
		else {
			if (object instanceof Boolean) {
				return (Boolean) object;
			}
			else if (object instanceof Integer) {
				return ((Integer) object != 0);
			}
			else if (object instanceof String) {
				String val = (String) object;
				char[] barr = val.toCharArray();
				char chr = ' ';
				// Looks only at the first non-space character: " no" and "0" give false, "yes" and
				// "10" give true, and a blank string gives false.
				for (int i = 0; i < barr.length && ' ' == chr; ++i) {
					chr = val.charAt(i);
				}

				return !(chr == ' ' || chr == '0' || chr == 'F' || chr == 'N' || chr == 'f' || chr == 'n');
			}
			else {
				return false;
			}
		}
	}

}
