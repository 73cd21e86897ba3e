/*
 * Framework entry point; AppContext returns null until initialize stores the Application there.
 */
package com.bm001.jfe.util;

import android.app.Application;

/**
 * 框架初始化入口
 */
public class Arena {

    public static void initialize(Application application) {
        AppContext.setInstance(application);
    }
}
