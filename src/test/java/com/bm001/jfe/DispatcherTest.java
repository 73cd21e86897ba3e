/*
 * Robolectric tests of Dispatcher routing from a plain activity. An RN key starts MyReactActivity
 * for a result, and H5 keys start WebViewActivity with local or remote extras. A null or unknown
 * key only shows a toast.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.content.Intent;

import com.bm001.jfe.controller.Dispatcher;
import com.bm001.jfe.permissions.MyReactActivity;
import com.bm001.jfe.permissions.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
    Activity act;
    ShadowActivity sa;
    /**
     * Extras map passed by go; each started intent must carry an equal map.
     */
    HashMap<String, Object> map = new HashMap<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        sa = shadowOf(act);
        map.put("id", "7");
    }

    /**
     * Dispatch may start the activity later, so this waits until a start is recorded and then
     * takes it off the queue.
     */
    Intent go(String key) throws Exception {
        Dispatcher.getInstance().dispatcher(act, key, map, "T");
        Wait.until(() -> sa.peekNextStartedActivity() != null);
        return sa.getNextStartedActivity();
    }

    @Test
    public void rnStartsMyReactActivityForResult() throws Exception {
        Intent i = go("home");
        assertEquals(MyReactActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(map, i.getSerializableExtra("intentMaps"));
        assertEquals("home", i.getStringExtra("intentUri"));
        assertEquals("T", i.getStringExtra("intentName"));
        // The RN start uses startActivityForResult with request code 1005.
        assertEquals(1005, sa.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void h5OpensWebViewActivity() throws Exception {
        Intent i = go("news");
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        // A local page gets the key itself as its URL and no remote flag.
        assertEquals("news", i.getStringExtra(WebViewActivity.INTENT_URL));
        assertEquals("T", i.getStringExtra(WebViewActivity.INTENT_NAME));
        assertEquals(map, i.getSerializableExtra(WebViewActivity.INTENT_MAPS));
        assertFalse(i.hasExtra(WebViewActivity.IS_REMOTE_URL));
        // help is a remote page: its full URL on the test server goes under REMOTE_URL and its
        // title under REMOTE_NAME.
        String help = TestMainApplication.server.url("/h5/help.html");
        i = go("help");
        assertTrue(i.getBooleanExtra(WebViewActivity.IS_REMOTE_URL, false));
        assertEquals(help, i.getStringExtra(WebViewActivity.REMOTE_URL));
        assertEquals("T", i.getStringExtra(WebViewActivity.REMOTE_NAME));
        assertFalse(i.hasExtra(WebViewActivity.IS_WHOLE_WEBVIEW));
        // notice shares help's URL but also requests the whole-webview layout.
        i = go("notice");
        assertEquals(help, i.getStringExtra(WebViewActivity.REMOTE_URL));
        assertTrue(i.getBooleanExtra(WebViewActivity.IS_WHOLE_WEBVIEW, false));
    }

    @Test
    public void badKeysToast() throws Exception {
        // A null key shows the config-read failure toast at once, with no wait needed.
        Dispatcher.getInstance().dispatcher(act, null, "T");
        assertEquals("读取配置失败", ShadowToast.getTextOfLatestToast());
        // An unknown key shows the not-yet-available toast asynchronously and starts no activity.
        Dispatcher.getInstance().dispatcher(act, "nope", "T");
        Wait.until(() -> "此功能敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sa.getNextStartedActivity());
    }
}
