/*
 * Hands out one shared Gson instance; Gson is thread-safe and reusable.
 */
package com.bm001.jfe.util;

import com.google.gson.Gson;

/**
 * 全局共用一个Gson
 */
public class GsonHelper {

    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
