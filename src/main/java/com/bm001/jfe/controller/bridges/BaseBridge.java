/*
 * Keeps the target WebView and JS API name; its two-argument constructor matches the signature
 * ArenaWebView.registerHandler looks up by reflection.
 */
package com.bm001.jfe.controller.bridges;

import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;

/**
 * 基础接口对象
 */
public class BaseBridge {
    String jsApiName;
    TbsBridgeWebView mWebView;

    public BaseBridge(TbsBridgeWebView webView) {
        mWebView = webView;
    }

    public BaseBridge(TbsBridgeWebView webView, String jsApiName) {
        mWebView = webView;
        this.jsApiName = jsApiName;
    }
}
