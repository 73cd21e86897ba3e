/*
 * Exposes ArenaWebView to React Native under the name "ArenaWebView", creating one per view
 * instance and loading the src prop into it.
 */
package com.bm001.jfe.controller.rn.view;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ArenaWebViewManager extends SimpleViewManager<ArenaWebView> {
    public static final String REACT_CLASS = "ArenaWebView";

    @Override
    protected ArenaWebView createViewInstance(ThemedReactContext reactContext) {
        return new ArenaWebView(reactContext);
    }

    @ReactProp(name = "src")
    public void setSrc(ArenaWebView view, @Nullable String urlPath) {
        view.setUrlPath(urlPath);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
