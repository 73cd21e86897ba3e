/*
 * Tencent X5 bridge WebView used as a React Native view: every constructor runs the same setup.
 * That setup turns on JavaScript and DOM storage and installs DefaultBridge as the default
 * handler. It also exposes Token4WebView as "token" and registers each handler class listed in
 * ConfigAllBridge. Loading a page happens separately through setUrlPath, which ArenaWebViewManager
 * calls for the src prop.
 */
package com.bm001.jfe.controller.rn.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.bm001.jfe.controller.bridges.ConfigAllBridge;
import com.bm001.jfe.controller.bridges.DefaultBridge;
import com.bm001.jfe.controller.bridges.Token4WebView;
import com.bm001.jfe.controller.x5webview.BridgeHandler;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ArenaWebView extends TbsBridgeWebView {

    public ArenaWebView(Context context) {
        super(context);
        setClient();
    }

    public ArenaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClient();
    }

    public ArenaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClient();
    }

    public void setUrlPath(String url) {
        loadUrl(url);
    }

    /**
     * Called from all three constructors; calling it again repeats the settings, the interface
     * injection and the handler registration.
     */
    public void setClient() {
        initWebView();
    }

    private void initWebView() {
        final WebSettings settings = getSettings();

        settings.setDefaultTextEncodingName("UTF-8");
        // setMixedContentMode exists only from API 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式：不加载 http 脚本
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // javascript
        settings.setJavaScriptEnabled(true);
        // localStorage
        settings.setDomStorageEnabled(true);
        setDrawingCacheEnabled(true);

        // js默认处理方法
        setDefaultHandler(new DefaultBridge(this));
        // js桥接接口
        addJavascriptInterface(new Token4WebView(),"token");
        // 注册
        registerHandler();
    }


    /**
     * 注册jsbridge接口
     */
    private void registerHandler() {
        // A fresh ConfigAllBridge is built on each call; only names present in its map get a
        // handler.
        HashMap<String, Class<?>> jsApiMapping = new ConfigAllBridge().getJsApiMapping();
        for (String jsApiName : jsApiMapping.keySet()) {
            Class<?> jsApiClass = jsApiMapping.get(jsApiName);
            try {
                // Each mapped class needs a public (TbsBridgeWebView, String) constructor like
                // BaseBridge's; reflection failures are printed and that name is skipped, while a
                // class that is not a BridgeHandler makes the cast throw out of the loop.
                Constructor<?> constructor = jsApiClass.getConstructor(TbsBridgeWebView.class, String.class);
                BridgeHandler bridgeHandler = (BridgeHandler) constructor.newInstance(ArenaWebView.this, jsApiName);
                registerHandler(jsApiName, bridgeHandler);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
