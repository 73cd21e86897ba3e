// Stand-in for React Native's DeviceEventManagerModule: its event emitter keeps every emitted event (no JS receives them).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    public static class Emitter implements RCTDeviceEventEmitter {
        public final List<String> names = new ArrayList<>();
        public final List<Object> data = new ArrayList<>();

        @Override
        public void emit(String eventName, Object data) {
            names.add(eventName);
            this.data.add(data);
        }
    }
}
