// Stand-in for React Native's ReactRootView: reads the bundle, keeps the module name and props, shows the mounted module's name.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Unlike React Native, nothing is rendered: the bundle is only read through to see that it
     * loads, then a TextView holding the module name is shown.
     */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        String file = manager.getJSBundleFile();
        try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(manager.getBundleAssetName())) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
            }
        } catch (IOException e) {
            RuntimeException error = new RuntimeException("Unable to load JS bundle "
                    + (file != null ? file : "assets://" + manager.getBundleAssetName()), e);
            if (manager.getNativeModuleCallExceptionHandler() == null) {
                throw error;
            }
            manager.getNativeModuleCallExceptionHandler().handleException(error);
            return;
        }
        jsModuleName = moduleName;
        appProperties = initialProperties;
        TextView text = new TextView(getContext());
        text.setText(moduleName);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public void unmountReactApplication() {
        removeAllViews();
        jsModuleName = null;
        appProperties = null;
    }
}
