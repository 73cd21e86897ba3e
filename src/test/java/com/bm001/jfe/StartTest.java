/*
 * Checks app start-up. MainActivity mounts a React root view for "JfeApp" and becomes the current
 * activity. The React context exposes the ReallyFace and RNArenaMap modules and the ArenaWebView
 * view manager. The crash test checks that the custom handler is the default and that it passes a
 * crash on to the previous handler exactly once.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.view.ViewGroup;
import com.bm001.jfe.base.CustomCrashHandler;
import com.bm001.jfe.controller.rn.module.ReallyFaceModule;
import com.bm001.jfe.controller.rn.view.ArenaWebViewManager;
import com.bm001.jfe.util.ActivityManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.norbevo.map.RNArenaMapModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityMountsJfeAppWithPackagesModules() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The React root view is the first child of the activity's content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("JfeApp", root.getJSModuleName());
        assertSame(a, ActivityManager.getInstance().getCurrentActivity());
        ReactInstanceManager m = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactContext c = m.getCurrentReactContext();
        assertTrue(c.getNativeModule("ReallyFace") instanceof ReallyFaceModule);
        assertTrue(c.getNativeModule("RNArenaMap") instanceof RNArenaMapModule);
        assertTrue(m.createViewManager("ArenaWebView") instanceof ArenaWebViewManager);
    }

    @Test
    public void crashHandlerIsDefaultAndHandsCrashOn() {
        CustomCrashHandler h = CustomCrashHandler.getInstance();
        assertSame(h, Thread.getDefaultUncaughtExceptionHandler());
        // The saved next handler is kept so the finally block can put it back.
        Object next = ReflectionHelpers.getField(h, "mDefaultHandler");
        List<Throwable> got = new ArrayList<>();
        // A recording handler becomes the default, so the repeated setup below stores it as the
        // next handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got.add(e));
        try {
            h.setCustomCrashHanler(RuntimeEnvironment.getApplication());
            h.setCustomCrashHanler(RuntimeEnvironment.getApplication());
            assertSame(h, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException boom = new RuntimeException("boom");
            h.uncaughtException(Thread.currentThread(), boom);
            // Exactly one delivery shows that calling setup twice did not chain the handler to
            // itself.
            assertEquals(1, got.size());
            assertSame(boom, got.get(0));
        } finally {
            // Restores both the next handler and the process default so later tests run with the
            // usual setup.
            ReflectionHelpers.setField(h, "mDefaultHandler", next);
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
    }
}
