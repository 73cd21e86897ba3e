/*
 * Emptiness checks where text of only whitespace also counts as null, e.g. "  ".
 */
package com.bm001.jfe.util;

/**
 * 字符串判空
 */
public class StrUtils {

    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
