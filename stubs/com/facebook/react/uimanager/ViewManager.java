// Stand-in for React Native's ViewManager: makes its views and passes each prop to the @ReactProp setter of that name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    try {
                        method.invoke(this, view, value(props, key, method.getParameterTypes()[1]));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Error setting prop " + key, e);
                    }
                }
            }
        }
    }

    private static Object value(ReadableMap props, String key, Class<?> type) {
        // A null prop reaches the setter as null, whereas React Native gives a primitive parameter
        // the default value declared on @ReactProp.
        if (props.isNull(key)) return null;
        if (type == boolean.class || type == Boolean.class) return props.getBoolean(key);
        if (type == int.class || type == Integer.class) return props.getInt(key);
        if (type == float.class || type == Float.class) return (float) props.getDouble(key);
        if (type == double.class || type == Double.class) return props.getDouble(key);
        if (type == ReadableMap.class) return props.getMap(key);
        if (type == ReadableArray.class) return props.getArray(key);
        return props.getString(key);
    }
}
