/*
 * Checks that the two ReactCommon converters, in the app and map packages, give the same results,
 * calling each static method by name through reflection. Converting a ReadableMap to JSON drops
 * null and NaN map entries and NaN array items but keeps null array slots. It yields Double for
 * map numbers and Long for array integers. JSON to WritableMap keeps nulls and nesting. List and
 * map conversion rules and toMap's stringified values are covered last.
 */
package com.bm001.jfe;

import com.facebook.react.bridge.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Method;
import java.util.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReactCommonTest {
    /**
     * Each test runs its checks against both classes in turn.
     */
    static final Class<?>[] RC = {com.bm001.jfe.controller.ReactCommon.class, com.norbevo.map.ReactCommon.class};

    /**
     * Invokes the first public method with that name, in getMethods order, as a static call with
     * one argument. Throws NoSuchMethodException if no name matches.
     */
    static Object call(Class<?> c, String m, Object a) throws Exception {
        for (Method x : c.getMethods()) if (x.getName().equals(m)) return x.invoke(null, a);
        throw new NoSuchMethodException(m);
    }

    @Test
    public void readableToJson() throws Exception {
        WritableMap in = new WritableNativeMap(), inner = new WritableNativeMap();
        WritableArray arr = new WritableNativeArray(), sub = new WritableNativeArray();
        inner.putInt("k", 5); inner.putNull("z");
        sub.pushInt(4); sub.pushDouble(Double.NaN); sub.pushDouble(0.5);
        arr.pushInt(1); arr.pushDouble(2.5); arr.pushNull(); arr.pushString("t"); arr.pushArray(sub); arr.pushMap(inner);
        in.putInt("n", 3); in.putDouble("x", Double.NaN); in.putString("s", "v"); in.putBoolean("b", true); in.putNull("z");
        in.putArray("a", arr); in.putMap("m", inner);
        for (Class<?> c : RC) {
            JSONObject o = (JSONObject) call(c, "convertReadableToJsonObject", in);
            // x (NaN) and z (null) vanish, and the NaN inside sub vanishes, giving [4,0.5]. The
            // null in arr stays, and the remaining keys keep their insertion order.
            assertEquals(c.getName(), "{\"n\":3,\"s\":\"v\",\"b\":true,\"a\":[1,2.5,null,\"t\",[4,0.5],{\"k\":5}],\"m\":{\"k\":5}}", o.toString());
            // An int in a map comes back as Double 3.0, while ints inside arrays come back as
            // Long, as the next checks show.
            assertEquals(3.0, o.get("n"));
            JSONArray a = o.getJSONArray("a");
            assertEquals(1L, a.get(0));
            assertEquals(4L, a.getJSONArray(4).get(0));
            assertEquals(5.0, a.getJSONObject(5).get("k"));
            assertEquals(5.0, o.getJSONObject("m").get("k"));
        }
    }

    @Test
    public void jsonToWritableAndBack() throws Exception {
        String text = "{\"i\":3,\"d\":2.5,\"s\":\"x\",\"b\":false,\"n\":null,\"a\":[1,2.5,null,\"t\",[7],{\"k\":1}],\"m\":{\"q\":\"w\"}}";
        for (Class<?> c : RC) {
            ReadableMap w = (ReadableMap) call(c, "convertJSONObectToWritableMap", new JSONObject(text));
            assertEquals(3, w.getInt("i"));
            assertEquals(2.5, w.getDouble("d"), 0);
            assertFalse(w.getBoolean("b"));
            assertTrue(w.hasKey("n") && w.isNull("n"));
            ReadableArray a = w.getArray("a");
            assertEquals(6, a.size());
            assertEquals(ReadableType.Null, a.getType(2));
            assertEquals(7, a.getArray(4).getInt(0));
            assertEquals(1, a.getMap(5).getInt("k"));
            assertEquals("w", w.getMap("m").getString("q"));
            JSONObject back = (JSONObject) call(c, "convertReadableToJsonObject", w);
            // The round trip loses only the null-valued key "n". The value 3 prints the same even
            // though it is now a Double.
            assertEquals(text.replace("\"n\":null,", ""), back.toString());
            assertEquals(3.0, back.get("i"));
            assertEquals(1L, back.getJSONArray("a").get(0));
        }
    }

    @Test
    public void listMapAndToMapRules() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("i", 2); m.put("s", "v"); m.put("nul", null); m.put("o", new Object());
        for (Class<?> c : RC) {
            // Maps in the list still convert when m holds a null and an unknown object, so the
            // size is 2.
            ReadableArray l = (ReadableArray) call(c, "convertListToWritableArray", Arrays.asList(Collections.singletonMap("k", "v"), m));
            assertEquals(2, l.size());
            assertEquals("v", l.getMap(0).getString("k"));
            // A single non-map element "x" empties the whole result.
            assertEquals(0, ((ReadableArray) call(c, "convertListToWritableArray", Arrays.asList(m, "x"))).size());
            ReadableMap w = (ReadableMap) call(c, "convertMapToWritableMap", m);
            assertEquals(2, w.getInt("i"));
            assertEquals("v", w.getString("s"));
            // A null value drops its key, while an unknown object type is kept as an explicit
            // null. A NaN double also drops its key.
            assertFalse(w.hasKey("nul"));
            assertTrue(w.isNull("o"));
            assertFalse(((ReadableMap) call(c, "convertMapToWritableMap", Collections.singletonMap("d", Double.NaN))).hasKey("d"));
            // toMap turns each value into a string: 1 becomes "1" and a nested object becomes its
            // JSON text. A null input gives an empty map.
            Map<?, ?> t = (Map<?, ?>) call(c, "toMap", new JSONObject("{\"a\":1,\"o\":{\"x\":2}}"));
            assertEquals("1", t.get("a"));
            assertEquals("{\"x\":2}", t.get("o"));
            assertTrue(((Map<?, ?>) call(c, "toMap", (Object) null)).isEmpty());
        }
    }
}
