/*
 * Static holder of the application Context; setInstance is package-private so only this package
 * can set it, and getInstance returns null until then.
 */
package com.bm001.jfe.util;

import android.content.Context;

/**
 * 全局的Application上下文，由Arena.initialize设置
 */
public class AppContext {

    private static Context sContext;

    public static Context getInstance() {
        return sContext;
    }

    static void setInstance(Context context) {
        sContext = context;
    }
}
