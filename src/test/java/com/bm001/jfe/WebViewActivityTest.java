/*
 * Tests WebViewActivity in two ways it is started. In route mode the intent carries a route key, a
 * title and an optional parameter map, and the activity loads the route's cached local file. In
 * remote mode the static starters open a URL, with or without the native title bar. The helpers
 * reach the android WebView inside TbsBridgeWebView and its shadow to read loaded URLs, drive
 * progress and control back navigation. setUp gives every test a fresh CacheManager and
 * SerialExecutor and a plain host activity.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.network.routercenter.SerialExecutor;
import com.bm001.jfe.permissions.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static Activity host;
    static String help;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CacheManager.class, "sCacheManager", ReflectionHelpers.callConstructor(CacheManager.class));
        ReflectionHelpers.setStaticField(SerialExecutor.class, "instance", null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        help = TestMainApplication.server.url("/h5/help.html");
    }

    /**
     * map may be null, as in the failed-route test.
     */
    static WebViewActivity route(String key, Serializable map) {
        return start(new Intent(host, WebViewActivity.class).putExtra(WebViewActivity.INTENT_URL, key)
                .putExtra(WebViewActivity.INTENT_NAME, "T").putExtra(WebViewActivity.INTENT_MAPS, map));
    }

    static WebViewActivity remote(boolean whole) {
        if (whole) WebViewActivity.actionStartUrlNoNativeTitle(host, help, "R");
        else WebViewActivity.actionStartUrl(host, help, "R");
        // The starter launches from host, so the intent it built is taken from host's started
        // activities and run.
        return start(shadowOf(host).getNextStartedActivity());
    }

    static WebViewActivity start(Intent i) {
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
    }

    static TbsBridgeWebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    static ShadowWebView sh(TbsBridgeWebView w) {
        // getView() is the android WebView that Robolectric shadows.
        return shadowOf((android.webkit.WebView) w.getView());
    }

    static String loaded(Activity a) throws Exception {
        // Route mode loads only after the route file is fetched on background threads, so the URL
        // is polled for.
        Wait.until(() -> sh(web(a)).getLastLoadedUrl() != null);
        return sh(web(a)).getLastLoadedUrl();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
    }

    static void progress(Activity a, int p) {
        // Progress is driven through the registered chrome client because no real page loads.
        WebChromeClient c = sh(web(a)).getWebChromeClient();
        c.onProgressChanged((android.webkit.WebView) web(a).getView(), p);
    }

    @Test
    public void routeModeLoadsLocalFileWithQueryAndChild() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Child_Route", "child");
        map.put("k", "v");
        WebViewActivity a = route("news", map);
        String url = loaded(a);
        // Child_Route becomes the hash path and the other entries become the query: the URL ends
        // in ".html#/child?k=v" under the cache's h5 folder.
        assertTrue(url, url.startsWith("file://" + CacheManager.getInstance().getBasePath() + "h5/") && url.endsWith(".html#/child?k=v"));
        assertTrue(new File(url.substring(7, url.indexOf('#'))).isFile());
        assertEquals("T", title(a));
        // The loading dialog is dismissed by the time the page loads.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRouteToastsAndLoadsNothing() throws Exception {
        WebViewActivity a = route("gone", null);
        // A failed route shows a toast, dismisses the loading dialog and loads nothing.
        Wait.until(() -> ShadowToast.showedToast("失败了"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sh(web(a)).getLastLoadedUrl());
    }

    @Test
    public void remoteModeLoadsUrlWithOrWithoutTitleBar() throws Exception {
        WebViewActivity a = remote(false);
        assertEquals(help, loaded(a));
        assertEquals("R", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_titlebar).getVisibility());
        a = remote(true);
        assertEquals(help, loaded(a));
        assertEquals(View.GONE, a.findViewById(R.id.layout_titlebar).getVisibility());
        assertNoHttpScripts(web(a));
    }

    static void assertNoHttpScripts(TbsBridgeWebView w) {
        // Checks the mixed-content mode the activity sets on the WebView settings.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((android.webkit.WebView) w.getView()).getSettings().getMixedContentMode());
    }

    @Test
    public void backGoesBackOrFinishesAndExitFinishes() {
        // i = 0 uses the title-bar back button and i = 1 the system back key: with history the
        // WebView goes back and the activity stays, without it the activity finishes.
        for (int i = 0; i < 2; i++) {
            WebViewActivity a = remote(false);
            ShadowWebView s = sh(web(a));
            Runnable back = i == 0 ? () -> a.findViewById(R.id.button_backward).performClick() : a::onBackPressed;
            s.setCanGoBack(true);
            back.run();
            assertEquals(1, s.getGoBackInvocations());
            assertFalse(a.isFinishing());
            s.setCanGoBack(false);
            back.run();
            assertTrue(a.isFinishing());
        }
        WebViewActivity a = remote(false);
        a.findViewById(R.id.button_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void progressShowsAndHidesBarOrDialog() {
        WebViewActivity a = remote(false);
        ProgressBar bar = a.findViewById(R.id.webProgressBar);
        progress(a, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        progress(a, 100);
        assertEquals(View.GONE, bar.getVisibility());
        WebViewActivity w = remote(true);
        progress(w, 40);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        progress(w, 100);
        assertFalse(d.isShowing());
    }
}
