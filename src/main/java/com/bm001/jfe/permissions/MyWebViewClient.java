/*
 * Web client bound to one TbsBridgeWebView. It intercepts the bridge's SCHEME urls to trigger a
 * queue fetch. After each page finishes, it loads the bridge script from assets, replaces the
 * default name with the custom one and runs it in the page.
 */
package com.bm001.jfe.permissions;

import com.bm001.jfe.controller.x5webview.BridgeConfig;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 把JsBridge的url交给webview，页面加载完成时注入桥接js
 */
public class MyWebViewClient extends WebViewClient {
    private final TbsBridgeWebView webView;

    public MyWebViewClient(TbsBridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(TbsBridgeWebView.SCHEME)) {
            webView.flushMessageQueue();
            // Returning true keeps the WebView from navigating to the signal url.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try (InputStream in = view.getContext().getAssets().open(BridgeConfig.toLoadJs)) {
            // The \A delimiter matches only the start of input, so next() returns the whole file
            // as one string.
            String js = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            webView.evaluateJavascript(js.replace(BridgeConfig.defaultJs, BridgeConfig.customJs), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
