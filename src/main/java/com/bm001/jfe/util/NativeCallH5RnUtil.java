/*
 * Sends data from native code to both front ends. nativeCallH5 turns the map into JSON and passes
 * it to a named bridge handler of the WebView. nativeCallRn emits it as a device event to React
 * Native JavaScript.
 */
package com.bm001.jfe.util;

import com.bm001.jfe.controller.ReactCommon;
import com.bm001.jfe.controller.x5webview.CallBackFunction;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;

import java.util.Map;

/**
 * 原生调用H5 / RN
 */
public class NativeCallH5RnUtil {

    public static void nativeCallH5(TbsBridgeWebView webView, String handlerName, Map<String, Object> map, CallBackFunction function) {
        webView.callHandler(handlerName, new JSONObject(map).toString(), function);
    }

    public static void nativeCallRn(ReactContext reactContext, String eventName, Map<String, Object> map) {
        // A null context drops the event silently.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, ReactCommon.convertMapToWritableMap(map));
        }
    }
}
