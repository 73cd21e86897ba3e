/*
 * Writes info and debug messages to the Android log under one fixed tag, so all of them can be
 * filtered together.
 */
package com.dormenix.livebodylibrary.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "dormenix";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
