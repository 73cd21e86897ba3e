// Stand-in for React Native's ReactInstanceManager: makes the context, registers each package's modules and view managers, follows the host lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final String jsBundleFile;
    private final String bundleAssetName;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final ReactApplicationContext reactContext;
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backHandler;

    /**
     * React Native creates the context later, in the background; here the context and every
     * package's modules and view managers exist once the constructor returns, so
     * getCurrentReactContext never gives null.
     */
    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        jsBundleFile = builder.jsBundleFile;
        bundleAssetName = builder.bundleAssetName;
        exceptionHandler = builder.exceptionHandler;
        lifecycleState = builder.initialLifecycleState;
        reactContext = new ReactApplicationContext(builder.application);
        for (ReactPackage reactPackage : builder.packages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
        return exceptionHandler;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backHandler = handler;
        reactContext.onHostResume(activity);
        lifecycleState = LifecycleState.RESUMED;
    }

    /**
     * React Native also passes the pause on to the ReactContext; here only the state changes.
     */
    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
        reactContext.onHostDestroy();
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    // No JS takes the back press, so the default handling runs at once.
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public List<String> getViewManagerNames() {
        return new ArrayList<>(viewManagers.keySet());
    }

    public ViewManager createViewManager(String name) {
        return viewManagers.get(name);
    }
}
