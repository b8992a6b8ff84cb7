/*
 * Judges a value meaningful when it is non-null and its toString() is neither "" nor "0"; so 0.0
 * ("0.0") still passes.
 */
package io.prinevel.cube.utils;

/**
 * 用于检测变量是否有有效值
 */

public class ValueChecker {

    /**
     * 根据具体的业务定义，取如下的定义: 不为 null、不为空字符串，不为零
     */
    public static boolean isMeaningful(Object obj) {

        return obj != null
                && !obj.toString().equals("")
                && !obj.toString().equals("0");
    }
}
