/*
 * Converts data between React Native bridge types and org.json types, in both directions. Map and
 * array converters call each other for nested values, so structures of any depth are walked
 * recursively. convertListToWritableArray, convertObjectToWritableMap and convertMapToWritableMap
 * first turn Java objects into a JSONObject, using Gson or direct puts, and then reuse the
 * JSON-to-Writable converters. All methods are static and keep no state between calls.
 */
package com.bm001.jfe.controller;

import android.util.Log;

import com.bm001.jfe.util.GsonHelper;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactCommon {

    /**
     * A JSONException on one key is logged and that key skipped. An unknown ReadableType instead
     * makes the whole call return null, discarding keys already converted.
     */
    public static JSONObject convertReadableToJsonObject(ReadableMap data) {
        JSONObject obj = new JSONObject();
        ReadableMapKeySetIterator it = data.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            ReadableType type = data.getType(key);
            try {
                switch (type) {
                    case Null:
                        // On a JSONObject, put with a null value removes the mapping, so Null
                        // entries end up absent rather than stored as JSON null.
                        obj.put(key, null);
                        break;
                    case Boolean:
                        obj.put(key, data.getBoolean(key));
                        break;
                    case Number:
                        // Every number is stored as a double, so 3 becomes 3.0, unlike the array
                        // converter, which writes whole values as long.
                        obj.put(key, data.getDouble(key));
                        break;
                    case String:
                        obj.put(key, data.getString(key));
                        break;
                    case Array:
                        obj.put(key, convertReadableToJsonArray(data.getArray(key)));
                        break;
                    case Map:
                        obj.put(key, convertReadableToJsonObject(data.getMap(key)));
                        break;
                    default:
                        return null;
                }
            } catch (JSONException e) {
                Log.e("ReactCommon", "error " + e);
            }
        }
        return obj;
    }

    /**
     * 将RN传过来的ReadableArray转换成JsonArray
     *
     * @param data
     * @return
     */
    public static JSONArray convertReadableToJsonArray(ReadableArray data) {
        // Unlike the map converter, unknown element types are skipped instead of aborting the
        // whole conversion.
        JSONArray array = new JSONArray();
        for (int i = 0; i < data.size(); ++i) {
            ReadableType type = data.getType(i);
            switch (type) {
                case Null:
                    // Appends a null entry so that later elements keep their indices.
                    array.put(null);
                    break;
                case Boolean:
                    array.put(data.getBoolean(i));
                    break;
                case Number:
                    Double value = data.getDouble(i);
                    // Whole finite values become longs, so 4.0 is written as 4 while 4.5 stays a
                    // double. Infinity and NaN go to the double branch, where JSONArray rejects
                    // them, so the exception is logged and the element dropped.
                    if (value == Math.floor(value) && !Double.isInfinite(value)) {
                        // Write value as integer
                        array.put(value.longValue());
                    } else {
                        try {
                            array.put(value.doubleValue());
                        } catch (JSONException e) {
                            Log.e("ReactCommon", "jsonException" + e);
                        }
                    }
                    break;
                case String:
                    array.put(data.getString(i));
                    break;
                case Array:
                    array.put(convertReadableToJsonArray(data.getArray(i)));
                    break;
                case Map:
                    array.put(convertReadableToJsonObject(data.getMap(i)));
                    break;
                default:
                    break;

            }
        }
        return array;
    }


    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> toMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (jsonObject == null || jsonObject.length() == 0) {
            return map;
        }
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            try {
                String key = keysItr.next();
                String value = jsonObject.getString(key);
                Log.d("ReactCommon", "key: " + key + ",value" + value);

                map.put(key, value);

            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * 将JSONObject对象转换为WritableMap对象（递归）
     *
     * @param obj
     * @return WritableMap
     */
    public static WritableMap convertJSONObectToWritableMap(JSONObject obj) {
        // Only Integer values become ints. Long and Double values, such as 10000000000, are
        // written as doubles.
        WritableMap map = new WritableNativeMap();
        Iterator<String> it = obj.keys();

        try {
            while (it.hasNext()) {
                String key = it.next();
                Object value = obj.get(key);

                if (value == null || value == "null") {
                    map.putNull(key);
                } else if (value instanceof Boolean) {
                    map.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    map.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    map.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    map.putString(key, (String) value);
                } else if (value instanceof JSONArray) {
                    map.putArray(key,
                            convertJSONArrayToWritableAarray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                    map.putMap(key,
                            convertJSONObectToWritableMap((JSONObject) value));
                } else {
                    // JSON nulls come back from get as JSONObject.NULL, not a null reference, and
                    // land here, so they are still written as null.
                    map.putNull(key);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop. Keys already converted are kept, and an "error" key
            // holding the exception text is added.
            Log.e("BMSessionModule err:", e.getMessage());
            map.putString("error", e.toString());
        }

        return map;
    }

    /**
     * 将JSONArray对象转换为WritableArray对象（递归）
     *
     * @param array
     * @return WritableArray
     */
    public static WritableArray convertJSONArrayToWritableAarray(JSONArray array) {
        // The loop bound is read once, before the loop starts.
        int len = array.length();
        WritableArray map = new WritableNativeArray();

        for (int i = 0; i < len; i++) {
            try {
                Object value = array.get(i);

                if (value == null) {
                    map.pushNull();
                } else if (value instanceof Boolean) {
                    map.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    map.pushInt((Integer) value);
                } else if (value instanceof Number) {
                    map.pushDouble(((Number) value).doubleValue());
                } else if (value instanceof String) {
                    map.pushString((String) value);
                } else if (value instanceof JSONArray) {
                    map.pushArray(
                            convertJSONArrayToWritableAarray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                    map.pushMap(
                            convertJSONObectToWritableMap((JSONObject) value));
                } else {
                    // JSONObject.NULL elements and unrecognised objects are written as null.
                    map.pushNull();
                }
            } catch (JSONException e) {
                Log.e("BMSessionModule err:", e.getMessage());

                // The exception text takes the failed element's slot, so the output keeps the
                // input length.
                map.pushString(e.toString());
            }
        }

        return map;
    }


    /**
     * Each item is serialised with Gson and parsed as a JSONObject, so items must serialise to
     * JSON objects. A string or number item throws, and because map is replaced only after the
     * loop, any failure returns an empty array.
     */
    public static WritableArray convertListToWritableArray(List list) {
        JSONArray array = new JSONArray();
        WritableArray map = new WritableNativeArray();
        try {
            for (Object item : list) {
                JSONObject finance = new JSONObject(GsonHelper.getInstance().toJson(item));
                array.put(finance);
            }
            map = convertJSONArrayToWritableAarray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * If the Gson output is not a JSON object, parsing throws and an empty map is returned.
     */
    public static WritableMap convertObjectToWritableMap(Object object) {
        WritableMap map = new WritableNativeMap();
        try {
            JSONObject finance = new JSONObject(GsonHelper.getInstance().toJson(object));
            map = convertJSONObectToWritableMap(finance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Values are stored as given. Nested Java Maps or Lists are therefore not JSONObject or
     * JSONArray and come out as null, and null values drop their keys. A NaN or infinite double
     * throws, leaving the result empty.
     */
    public static WritableMap convertMapToWritableMap(Map<String,Object> object) {
        WritableMap map = new WritableNativeMap();
        try {
            JSONObject json = new JSONObject();
            for(String key:object.keySet()){
                json.put(key,object.get(key));
            }
            map = convertJSONObectToWritableMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

}
