/*
 * Registers native pieces with React Native. Each call creates one ReallyFaceModule bound to the
 * given React context as the only native module, and one new ArenaWebViewManager as the only view
 * manager.
 */
package com.bm001.jfe.controller.rn;

import com.bm001.jfe.controller.rn.module.ReallyFaceModule;
import com.bm001.jfe.controller.rn.view.ArenaWebViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class BMReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new ReallyFaceModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ArenaWebViewManager());
    }
}
