/*
 * Null-safe equality; isEquals is an alias of isEqual.
 */
package com.obveren.core.utils;

public class ObjectUtils {
    /**
     * Null-safe equals.
     */
    public static boolean isEqual(Object a, Object b) {
        // a == b also makes two nulls equal.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isEquals(Object a, Object b) {
        return isEqual(a, b);
    }
}
