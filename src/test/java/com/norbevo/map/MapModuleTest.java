/*
 * Exercises the bridge module RNArenaMapModule and the MapLocation singleton under Robolectric,
 * with AMap classes that answer from the fixed PoiTable rows. Each test boots MainActivity through
 * the React host to reach the module, plants or simulates LocationManager fixes, and calls the
 * module with a recording promise. It then drains the main looper so that posted fixes, timeouts
 * and search results land before the checks, which expect PoiTable rows chosen by nearness or
 * keyword.
 */
package com.norbevo.map;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import com.bm001.jfe.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.norbevo.map.bean.ResponseBeanGetLocation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapModuleTest {
    /**
     * Records one promise outcome: v gets the resolved value and err gets the rejection as
     * code|message, so one string checks both parts.
     */
    static class P implements Promise {
        Object v;
        String err;
        public void resolve(Object o) { v = o; }
        public void reject(String c, String m) { err = c + "|" + m; }
    }

    RNArenaMapModule mod;
    ShadowLocationManager lm;

    /**
     * A GPS fix stamped s seconds in both wall and elapsed time; for example, s = 5 gives 5000 ms
     * and 5e9 ns.
     */
    static Location fix(double lat, double lon, long s) {
        Location l = new Location("gps");
        l.setLatitude(lat); l.setLongitude(lon); l.setTime(s * 1000); l.setElapsedRealtimeNanos(s * 1_000_000_000L);
        return l;
    }

    static ShadowLocationManager lm() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
    }

    /**
     * Nulls the MapLocation singleton by reflection so a fresh one is made, then builds and
     * resumes MainActivity and returns the module from its React context; the activity comes back
     * through a[0].
     */
    static RNArenaMapModule start(Activity[] a) {
        ReflectionHelpers.setStaticField(MapLocation.class, "instance", null);
        a[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((ReactApplication) a[0].getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RNArenaMapModule.class);
    }

    @Before
    public void setUp() {
        mod = start(new Activity[1]);
        lm = lm();
    }

    /**
     * Takes alternating keys and values: Strings go in as strings and any other value is cast to
     * Double, so an Integer or an odd count throws.
     */
    static ReadableMap map(Object... kv) {
        WritableNativeMap m = new WritableNativeMap();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof String) m.putString((String) kv[i], (String) kv[i + 1]);
            else m.putDouble((String) kv[i], (Double) kv[i + 1]);
        return m;
    }

    /**
     * Runs only tasks already due on the main looper; delayed tasks need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getLocationResolvesAddressOfFix() {
        // This fix lies about 15 m from 金陵饭店 at 32.0433,118.7806, so the address fields are that
        // row's while the coordinates stay the fix's.
        lm.setLastKnownLocation("gps", fix(32.0434, 118.7807, 5));
        P p = new P();
        mod.getLocation(p);
        idle();
        ReadableMap r = (ReadableMap) p.v;
        assertEquals(32.0434, r.getDouble("latitude"), 1e-9);
        assertEquals(118.7807, r.getDouble("longitude"), 1e-9);
        assertEquals("汉中路2号|江苏省|南京市|鼓楼区", r.getString("address") + "|" + r.getString("province") + "|" + r.getString("city") + "|" + r.getString("district"));
    }

    @Test
    public void getLocationWithoutFixRejects() {
        P p = new P();
        mod.getLocation(p);
        // With no last known fix, the once request waits out its timeout: nothing has arrived at
        // 19 s, and the rejection has arrived by 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(p.err);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("定位失败,请检查呢定位权限和网络设置|定位失败,请检查呢定位权限和网络设置", p.err);
        // With no enabled provider, the error is posted at once and a single idle delivers it.
        lm.setLocationEnabled(false);
        P r = new P();
        mod.getLocation(r);
        idle();
        assertNotNull(r.err);
        assertNull(r.v);
        // no screen in front: rejected, not a crash
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        P s = new P();
        mod.getLocation(s);
        // This is checked before any idle, so the rejection happens inside the call, with the same
        // code and message as the timeout.
        assertEquals(p.err, s.err);
    }

    @Test
    public void poiKeywordsSearch() {
        P p = new P(), q = new P(), r = new P();
        mod.poiKeywordsSearch(map("city", "上海"), p);
        assertEquals("缺少搜索关键字|缺少搜索关键字", p.err);
        mod.poiKeywordsSearch(map("keywords", "南京", "city", "上海"), q);
        idle();
        ReadableArray a = (ReadableArray) q.v;
        assertEquals(1, a.size());
        assertEquals("南京东路步行街|南京东路300号|上海市|黄浦区", a.getMap(0).getString("title") + "|" + a.getMap(0).getString("address")
                + "|" + a.getMap(0).getString("city") + "|" + a.getMap(0).getString("district"));
        // With no city, all ten rows holding 南京 in the title or address match, and 南京东路步行街 is
        // among them.
        mod.poiKeywordsSearch(map("keywords", "南京"), r);
        idle();
        assertEquals(10, ((ReadableArray) r.v).size());
    }

    @Test
    public void poiLocationSearch() {
        P p = new P(), q = new P(), r = new P();
        mod.poiLocationSearch(map("latitude", 32.04), p);
        assertEquals("缺少搜索位置信息|缺少搜索位置信息", p.err);
        // All 24 Nanjing rows come back nearest first: 金陵饭店 is about 370 m from 32.04,118.78, and
        // the airport, about 34 km away, is last.
        mod.poiLocationSearch(map("latitude", 32.04, "longitude", 118.78), q);
        idle();
        ReadableArray a = (ReadableArray) q.v;
        assertEquals(24, a.size());
        assertEquals("金陵饭店", a.getMap(0).getString("title"));
        assertEquals("鼓楼区", a.getMap(0).getString("district"));
        assertEquals(32.0433, a.getMap(0).getDouble("latitude"), 1e-9);
        assertEquals("南京禄口国际机场", a.getMap(23).getString("title"));
        // Near this point only 瑞金医院 matches 医院; the Nanjing hospitals fall outside the search
        // area.
        mod.poiLocationSearch(map("keyword", "医院", "latitude", 31.2, "longitude", 121.4), r);
        idle();
        assertEquals(1, ((ReadableArray) r.v).size());
        // a keyword search after it is not held to that circle
        P k = new P();
        mod.poiKeywordsSearch(map("keywords", "南京"), k);
        idle();
        assertEquals(10, ((ReadableArray) k.v).size());
    }

    @Test
    public void mapLocationPublicCalls() {
        MapLocation m = MapLocation.getInstance(RuntimeEnvironment.getApplication());
        List<List<ResponseBeanGetLocation>> pages = new ArrayList<>();
        LatLonPoint c = new LatLonPoint(32.04, 118.78);
        // Pages hold 20 rows: page 0 has the 20 nearest Nanjing rows and page 1 the other 4,
        // ending with the airport; a null keyword acts like an empty one.
        m.searchLocationByPage("", "", c, pages::add, 0);
        idle();
        m.searchLocationByPage(null, "", c, pages::add, 1);
        idle();
        assertEquals(20, pages.get(0).size());
        assertEquals("汉中路2号", pages.get(0).get(0).getAddress());
        assertEquals(4, pages.get(1).size());
        assertEquals("机场路1号", pages.get(1).get(3).getAddress());
        List<String> got = new ArrayList<>();
        // In continuous mode, each update is reverse-looked-up: the first fix is nearest 金陵饭店 in
        // 鼓楼区 and the second is nearest 南京东路步行街 in 黄浦区. The fix sent after stopLocation is never
        // delivered.
        m.getLocation(b -> got.add(b.getDistrict()), true);
        lm.simulateLocation(fix(32.0434, 118.7807, 10));
        lm.simulateLocation(fix(31.2372, 121.4801, 12));
        idle();
        m.stopLocation();
        lm.simulateLocation(fix(32.0202, 118.7887, 14));
        idle();
        assertEquals("[鼓楼区, 黄浦区]", got.toString());
        // Reverse geocoding this point lands on 苏州站 and sets myCity; the input-tip search for 上海市
        // that runs after it does not overwrite myCity.
        m.geocoderSearch(new LatLonPoint(31.33, 120.61));
        m.searchByInput("南京", "上海市");
        idle();
        assertEquals("苏州市", ReflectionHelpers.getField(m, "myCity"));
        // A callback with a null result and code 1804 keeps the last city.
        m.onRegeocodeSearched(null, 1804);
        assertEquals("苏州市", ReflectionHelpers.getField(m, "myCity"));
    }
}
