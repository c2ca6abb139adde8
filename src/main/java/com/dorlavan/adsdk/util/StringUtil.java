/*
 * Small null-tolerant string helpers that cut off the suffix after the last separator.
 */
package com.dorlavan.adsdk.util;

public class StringUtil
{
    public static boolean isEmpty(String str)
    {
        return (str == null) || str.isEmpty();
    }


    /**
     * Returns the text after the last chr, keeping chr when contains is true; no chr or empty
     * input gives "". For example splitString("x/y/z", '/', false) gives "z".
     */
    public static String splitString(String str, char chr, boolean contains) {
        if(isEmpty(str)) return "";
        int index = str.lastIndexOf(chr);
        if(index < 0 || index >= str.length()) return "";
        return str.substring(index + (contains ? 0 : 1));
    }

    public static String splitPackageName(String fn) {
        return splitString(fn, '/', false);
    }

    // e.g., splitFileExt('a/b.jpg') -> '.jpg'
    public static String splitFileExt(String fn, boolean contains) {
        String ext = splitString(fn, '.', true);
        // A lone dot, as in "a.", is not treated as an extension and gives "".
        if(ext.length() <= 1) return "";
        return ext;
    }

    public static String nonull(String str)
    {
        if(str == null) return "";
        return str;
    }
}
