/*
 * Exposed to page JavaScript as the object "token"; calling its toString returns the current token
 * from AppConfig.
 */
package com.bm001.jfe.controller.bridges;

import android.webkit.JavascriptInterface;

import com.bm001.jfe.base.AppConfig;

/**
 * 接口:获取token方法
 */
public class Token4WebView {

    /**
     * 返回token
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return AppConfig.getToken();
    }
}
