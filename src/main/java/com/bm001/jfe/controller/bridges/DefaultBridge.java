/*
 * Installed by ArenaWebView as the WebView's default handler; it shows incoming data as a short
 * toast and echoes the same string back through the callback.
 */
package com.bm001.jfe.controller.bridges;

import android.widget.Toast;

import com.bm001.jfe.controller.x5webview.CallBackFunction;
import com.bm001.jfe.controller.x5webview.DefaultHandler;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;

/**
 * 默认接口方法
 */
public class DefaultBridge extends DefaultHandler {

    private TbsBridgeWebView mWebView;

    public DefaultBridge(TbsBridgeWebView mWebView) {
        this.mWebView = mWebView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Without a callback nothing happens, not even the toast.
        if (function != null) {
            Toast.makeText(mWebView.getContext(), data, Toast.LENGTH_SHORT).show();
            function.onCallBack(data);
        }
    }
}
