// Stand-in for React Native's DefaultHardwareBackBtnHandler: the back handling used when JS does not take it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
