/*
 * Sends string data across the JavaScript bridge, either with no reply or with a CallBackFunction
 * for the response.
 */
package com.bm001.jfe.controller.x5webview;

/**
 * Js交互桥
 */
public interface WebViewJavascriptBridge {
    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
