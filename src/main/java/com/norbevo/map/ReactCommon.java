/*
 * Converts data between React Native bridge types, org.json objects and plain Java values, in both
 * directions. The Readable-to-JSON pair and the JSON-to-Writable pair each recurse into one
 * another for nested maps and arrays, so a tree of any depth is walked in one call. The List,
 * Object and Map helpers first build a JSONObject or JSONArray, either from JSON text produced by
 * GsonHelper or by copying entries. They then hand it to the JSON-to-Writable pair, so all
 * Writable output shares one type mapping. All methods are static and keep no state.
 */
package com.norbevo.map;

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
     * 将ReadableMap转化为JsonObject
     *
     * @param data ReadableMap
     * @return JsonObject
     */
    public static JSONObject convertReadableToJsonObject(ReadableMap data) {
        JSONObject result = new JSONObject();

        // Keys are walked in iterator order and each is read with the getter matching its bridge
        // type, so the result has the same keys as the input.
        ReadableMapKeySetIterator it = data.keySetIterator();

        while (it.hasNextKey()) {
            String key = it.nextKey();
            ReadableType type = data.getType(key);
            try {
                // Every Number is read as double, so a bridge value 3 is stored as 3.0; the array
                // method below instead turns whole numbers into long.
                switch (type) {
                    case String:
                        result.put(key, data.getString(key));
                        break;
                    case Number:
                        result.put(key, data.getDouble(key));
                        break;
                    case Boolean:
                        result.put(key, data.getBoolean(key));
                        break;
                    case Map:
                        // Maps and arrays recurse through the two Readable converters, so nested
                        // data of any depth is copied.
                        result.put(key, convertReadableToJsonObject(data.getMap(key)));
                        break;
                    case Array:
                        result.put(key, convertReadableToJsonArray(data.getArray(key)));
                        break;
                    case Null:
                        result.put(key, null);
                        break;
                    default:
                        return null;
                }
            } catch (JSONException e) {
                // put throws for values JSON cannot hold, such as a NaN or infinite double; the
                // error is logged and only that key is skipped.
                Log.e("ReactCommon", "error " + e);
            }
        }

        return result;
    }


    /**
     * 将ReadableArray转化为JSONArray
     *
     * @param data ReadableArray
     * @return JsonArray
     */
    public static JSONArray convertReadableToJsonArray(ReadableArray data) {
        JSONArray result = new JSONArray();

        for (int i = 0; i < data.size(); i++) {
            ReadableType type = data.getType(i);
            switch (type) {
                case String:
                    result.put(data.getString(i));
                    break;
                case Number:
                    Double d = data.getDouble(i);
                    // Example: 3.0 passes the floor test and is added as long 3, while 2.5 is
                    // added as a double. Infinity is excluded by the isInfinite test and NaN fails
                    // the equality, so both reach put(double), which throws; that element is
                    // logged and left out.
                    if (d == Math.floor(d) && !Double.isInfinite(d)) {
                        // whole numbers are stored as long
                        result.put(d.longValue());
                    } else {
                        try {
                            result.put(d.doubleValue());
                        } catch (JSONException e) {

                            Log.e("ReactCommon", "jsonException" + e);
                        }
                    }
                    break;
                case Boolean:
                    result.put(data.getBoolean(i));
                    break;
                case Map:
                    result.put(convertReadableToJsonObject(data.getMap(i)));
                    break;
                case Array:
                    result.put(convertReadableToJsonArray(data.getArray(i)));
                    break;
                case Null:
                    result.put(null);
                    break;
            }
        }

        return result;
    }

    /**
     * jsonObject 转换成Map
     *
     * @param jsonObject 源JSONObject
     * @return Map
     */
    public static HashMap<String, Object> toMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        // Null or empty input gives an empty map, never null.
        if (jsonObject == null) {
            return map;
        }
        if (jsonObject.length() == 0) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                // getString turns each value into text, so a number 5 becomes "5" and a nested
                // object becomes its JSON text; every value in the map is a String. A key whose
                // read fails is skipped by the empty catch.
                String value = jsonObject.getString(key);
                Log.d("ReactCommon", "key: " + key + ",value" + value);
                map.put(key, value);
            } catch (Exception ignored) {
            }
        }

        return map;
    }

    /**
     * jsonObject 转换成 WritableMap
     *
     * @param jsonObject 源JSONObject
     * @return WritableMap
     */
    public static WritableMap convertJSONObectToWritableMap(JSONObject jsonObject) {

        WritableMap writableMap = new WritableNativeMap();

        Iterator<String> keys = jsonObject.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();

                Object value = jsonObject.get(key);
                // For a JSON null, get returns the JSONObject.NULL sentinel rather than Java null;
                // it matches none of the instanceof tests below and the final branch writes null
                // for it.
                if (value == null || value == "null") {
                    writableMap.putNull(key);
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    writableMap.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    writableMap.putString(key, (String) value);
                } else if (value instanceof JSONArray) {
                    writableMap.putArray(key, convertJSONArrayToWritableAarray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                    writableMap.putMap(key, convertJSONObectToWritableMap((JSONObject) value));
                } else {
                    writableMap.putNull(key);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the whole loop: keys already copied remain and an extra "error"
            // key holds the exception text.
            Log.e("BMSessionModule err:", e.getMessage());
            writableMap.putString("error", e.toString());
        }
        return writableMap;
    }

    /**
     * jsonArray 转 WritableArray
     *
     * @param jsonArray 源JSONArray
     * @return WritableArray
     */
    public static WritableArray convertJSONArrayToWritableAarray(JSONArray jsonArray) {
        int size = jsonArray.length();
        WritableArray writableArray = new WritableNativeArray();
        for (int i = 0; i < size; i++) {
            // Each element has its own try, so a failure pushes the exception text into that slot
            // and later elements keep their positions.
            try {
                Object value = jsonArray.get(i);
                if (value == null) {
                    writableArray.pushNull();
                } else if (value instanceof Boolean) {
                    writableArray.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    writableArray.pushInt((Integer) value);
                } else if (value instanceof Number) {
                    writableArray.pushDouble(((Number) value).doubleValue());
                } else if (value instanceof String) {
                    writableArray.pushString((String) value);
                } else if (value instanceof JSONArray) {
                    writableArray.pushArray(convertJSONArrayToWritableAarray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                    writableArray.pushMap(convertJSONObectToWritableMap((JSONObject) value));
                } else {
                    writableArray.pushNull();
                }
            } catch (JSONException e) {
                Log.e("BMSessionModule err:", e.getMessage());
                writableArray.pushString(e.toString());
            }
        }

        return writableArray;
    }

    /**
     * List 转 WritableArray
     *
     * @param list 源列表
     * @return WritableArray
     */
    public static WritableArray convertListToWritableArray(List list) {
        JSONArray jsonArray = new JSONArray();
        WritableArray writableArray = new WritableNativeArray();
        try {
            for (Object object : list) {
                // Each element is serialized to JSON text by GsonHelper and parsed as an object,
                // so every element must serialize to a JSON object.
                JSONObject jsonObject = new JSONObject(GsonHelper.getInstance().toJson(object));
                jsonArray.put(jsonObject);
            }
            writableArray = ReactCommon.convertJSONArrayToWritableAarray(jsonArray);
        } catch (JSONException e) {
            // If any element fails to parse, writableArray is still the empty array created above,
            // so the result is empty even if earlier elements parsed.
            e.printStackTrace();
        }
        return writableArray;
    }

    /**
     * 对象(Object) 转 WritableMap
     *
     * @param object 源对象
     * @return WritableMap
     */
    public static WritableMap convertObjectToWritableMap(Object object) {
        WritableMap writableMap = new WritableNativeMap();
        try {
            // If the JSON text is not an object, the empty map created above is returned.
            JSONObject jsonObject = new JSONObject(GsonHelper.getInstance().toJson(object));
            writableMap = ReactCommon.convertJSONObectToWritableMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return writableMap;
    }

    /**
     * Map 转 WritableMap
     *
     * @param map Map
     * @return WritableMap
     */
    public static WritableMap convertMapToWritableMap(Map<String, Object> map) {
        WritableMap writableMap = new WritableNativeMap();
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                // Values are stored as they are; the later conversion picks the type by
                // instanceof, so a value other than Boolean, Number, String, JSONArray or
                // JSONObject ends up as null.
                jsonObject.put(key, map.get(key));
            }
            writableMap = ReactCommon.convertJSONObectToWritableMap(jsonObject);
        } catch (JSONException e) {
            // A put that throws, for example on a NaN Double, leaves the empty map created above
            // as the result.
            e.printStackTrace();
        }
        return writableMap;
    }
}
