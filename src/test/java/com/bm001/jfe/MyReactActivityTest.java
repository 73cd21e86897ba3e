/*
 * Robolectric tests of MyReactActivity. Mounting a route builds a bundle file from the common
 * asset followed by the downloaded route bundle, then attaches a JfeApp root view with the intent
 * extras and token as props. Pause and resume, native broadcasts, activity results and back
 * presses are routed to React Native. Destroying the activity before the delayed attach leaves no
 * root view, and failed route keys only show a toast. setUp resets shared singletons so each test
 * downloads and queues afresh.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.network.routercenter.SerialExecutor;
import com.bm001.jfe.permissions.MyReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReactActivityTest {
    ActivityController<MyReactActivity> c;
    MyReactActivity act;

    @Before
    public void setUp() {
        // A fresh CacheManager built through its constructor and a cleared SerialExecutor
        // singleton keep cached bundles and queued work from carrying over between tests. The
        // token "tk" is what the root props must carry.
        ReflectionHelpers.setStaticField(CacheManager.class, "sCacheManager", ReflectionHelpers.callConstructor(CacheManager.class));
        ReflectionHelpers.setStaticField(SerialExecutor.class, "instance", null);
        AppConfig.setToken("tk");
    }

    /**
     * Starts the activity fully with the route key and an extras map holding id 7.
     */
    void open(String uri) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", "7");
        c = Robolectric.buildActivity(MyReactActivity.class,
                new Intent().putExtra("intentUri", uri).putExtra("intentMaps", map)).setup();
        act = c.get();
    }

    ReactInstanceManager rim() {
        // Private field read by reflection; it is null until the activity has built its instance
        // manager.
        return ReflectionHelpers.getField(act, "mReactInstanceManager");
    }

    static String read(String f) throws Exception {
        return new String(Files.readAllBytes(Paths.get(f)), "UTF-8");
    }

    View content() {
        return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    ReactInstanceManager mount() throws Exception {
        open("home");
        Wait.until(() -> rim() != null);
        // The root view attaches 400 ms after the manager is built, so the clock is advanced that
        // far.
        shadowOf(act.getMainLooper()).idleFor(Duration.ofMillis(400));
        return rim();
    }

    @Test
    public void mountsJfeAppWithSplitBundleAndProps() throws Exception {
        ReactInstanceManager m = mount();
        ReactRootView root = (ReactRootView) content();
        assertEquals("JfeApp", root.getJSModuleName());
        Bundle p = root.getAppProperties();
        assertEquals("7", p.get("id"));
        assertEquals("home", p.getString("intentUri"));
        assertEquals("tk", p.getString("token"));
        assertTrue(TestMainApplication.server.requests.contains("/bundle/home.android.bundle"));
        // The bundle file React reads must be the common asset text followed by the downloaded
        // home bundle text.
        assertEquals(read("src/main/assets/common.android.bundle") + read("stubs/server/www/bundle/home.android.bundle"),
                read(m.getJSBundleFile()));
        // The latest dialog must be dismissed once the route is mounted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eventsResultsAndBackGoToRn() throws Exception {
        ReactContext ctx = mount().getCurrentReactContext();
        DeviceEventManagerModule.Emitter e = (DeviceEventManagerModule.Emitter) ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        // Pause followed by resume must emit RN_CAN_REFRESH as the newest event.
        c.pause().resume();
        assertEquals("RN_CAN_REFRESH", e.names.get(e.names.size() - 1));
        assertRefresh(e, "n");
        assertEquals("n", ShadowToast.getTextOfLatestToast());
        Intent data = new Intent();
        Object[] got = new Object[1];
        ctx.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity a, int rq, int rs, Intent d) {
                // Records the request code, the result code and whether the very same Intent
                // object arrived. RESULT_OK is -1, hence "42:-1:true".
                got[0] = rq + ":" + rs + ":" + (d == data);
            }
        });
        act.onActivityResult(42, Activity.RESULT_OK, data);
        assertEquals("42:-1:true", got[0]);
        // A back press must finish the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    void assertRefresh(DeviceEventManagerModule.Emitter e, String name) {
        // Takes the event count before the broadcast, so index n is the first event the broadcast
        // produces.
        int n = e.names.size();
        act.sendBroadcast(new Intent(MyReactActivity.BROADCAST_NATIVE_CALL_RN).putExtra("name", name));
        shadowOf(act.getMainLooper()).idle();
        assertEquals("nativeCallRn", e.names.get(n));
        assertEquals("refresh", ((WritableMap) e.data.get(n)).getString("eventName"));
    }

    @Test
    public void leavingBeforeRootViewShowsIsSafe() throws Exception {
        mount();
        // the bundle is saved now, so the root view is built in onCreate and shown 400 ms later
        c = Robolectric.buildActivity(MyReactActivity.class, new Intent().putExtra("intentUri", "home")).create();
        act = c.get();
        assertNotNull(rim());
        c.destroy();
        shadowOf(act.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(content() instanceof ReactRootView);
    }

    @Test
    public void broadcastWithoutNameStillRefreshes() throws Exception {
        // A broadcast with a null name must still send nativeCallRn with eventName refresh.
        assertRefresh((DeviceEventManagerModule.Emitter) mount().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class), null);
    }

    @Test
    public void failedRouteToastsAndMountsNothing() throws Exception {
        // "gone" must show the failure toast and "nope" the not-yet-available toast. Each pass
        // reassigns c and act, and neither key may build a manager or root view, even after the
        // 400 ms delay.
        for (String[] k : new String[][]{{"gone", "失败了"}, {"nope", "此功能敬请期待"}}) {
            open(k[0]);
            Wait.until(() -> k[1].equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(act.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertNull(rim());
            assertFalse(content() instanceof ReactRootView);
        }
    }
}
