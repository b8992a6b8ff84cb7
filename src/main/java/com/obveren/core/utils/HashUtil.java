package com.obveren.core.utils;

import com.obveren.core.widget.imagecache.DiskCache;

public class HashUtil {
    /**
     * MD5 hex of the text (the same hash as the image cache's file names).
     */
    public static String hash(String s) {
        // Shared with DiskCache, so cached file names and these hashes stay equal.
        return DiskCache.Md5Hasher.md5(s);
    }
}
