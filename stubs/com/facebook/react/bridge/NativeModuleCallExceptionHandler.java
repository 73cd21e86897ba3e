// Stand-in for React Native's NativeModuleCallExceptionHandler: receives errors raised while running the app's JS.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
