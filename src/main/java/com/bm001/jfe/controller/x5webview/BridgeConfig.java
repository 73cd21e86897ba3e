/*
 * Names for the bridge script file and the JavaScript bridge object; customJs starts as the
 * default name and can be reassigned.
 */
package com.bm001.jfe.controller.x5webview;

/**
 * 配置JsBridge
 */
public class BridgeConfig {
    /**
     * js加载文件名称
     */
    public static final String toLoadJs = "WebViewJavascriptBridge.js";

    public static final String defaultJs = "WebViewJavascriptBridge";

    // 接口对象名称，建议由类管理
    public static String customJs = BridgeConfig.defaultJs;
}
