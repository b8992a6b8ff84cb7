package com.obveren.core.utils;

public class DecodeUtils {
    /**
     * Reverses EncodeUtils.urlEncode; the same as UrlUtils.decode.
     */
    public static String decode(String s) {
        // Malformed input comes back unchanged and null stays null.
        return UrlUtils.decode(s);
    }
}
