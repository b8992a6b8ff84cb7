/*
 * String checks: equals delegates to the null-safe ObjectUtils.isEqual, and isNotEmpty is false
 * for null or "".
 */
package com.obveren.core.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return ObjectUtils.isEqual(a, b);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }
}
