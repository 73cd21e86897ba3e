// Stand-in for React Native's LifecycleState: the host's lifecycle stage.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
