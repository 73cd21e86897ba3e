/*
 * Thin wrappers over android.util.Log at verbose, debug, info and error levels; the one-argument
 * forms log under the tag jfe.
 */
package com.bm001.jfe.util;

import android.util.Log;

/**
 * 日志工具，单参数时使用默认TAG
 */
public class LogUtils {

    private static final String TAG = "jfe";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
