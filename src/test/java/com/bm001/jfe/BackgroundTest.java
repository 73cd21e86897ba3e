/*
 * Robolectric tests of background work. When the last of the app's started activities stops,
 * DownloadTtfService is started and the route and font files appear. The service downloads the
 * font only once per version and stores the font's URL as that version.
 */
package com.bm001.jfe;

import android.app.Application;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.service.DownloadTtfService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static com.bm001.jfe.RouteCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() throws Exception {
        // Calls RouteCenterTest's reset, which is imported statically together with its other
        // helpers.
        reset();
    }

    @Test
    public void lastStoppedActivityStartsFullDownloadAndTtfService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two activities are started, so stopping the first still leaves one started and must not
        // start the service.
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup(), b = Robolectric.buildActivity(MainActivity.class).setup();
        a.pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        b.pause().stop();
        assertEquals(DownloadTtfService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Wait.until(() -> f("rn", MINE).exists() && f("ttf", TTF).exists());
    }

    @Test
    public void ttfServiceDownloadsFontOncePerVersion() throws Exception {
        // Uses startId 1. The service must post a foreground notification before it stops itself.
        ServiceController<DownloadTtfService> s = Robolectric.buildService(DownloadTtfService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(s.get()).getLastForegroundNotification());
        Wait.until(() -> shadowOf(s.get()).isStoppedBySelf());
        quiet();
        assertArrayEquals(bytes("stubs/server/www" + TTF), bytes(AppConfig.getARENAICON()));
        // Blanking the cached version makes getTTFVersion reread storage, where the font's server
        // URL was stored.
        ReflectionHelpers.setStaticField(AppConfig.class, "TTF_VERSION", "");
        assertEquals(server.url(TTF), AppConfig.getTTFVersion());
        // A second command with the same version must not fetch again, so the server logs the font
        // path exactly once.
        s.startCommand(0, 2);
        quiet();
        assertEquals(1, Collections.frequency(server.requests, TTF));
    }
}
