/*
 * Robolectric tests of the WebViewJavascriptBridge protocol in TbsBridgeWebView. The page side is
 * simulated: the client intercepts the wvjbscheme queue URL, native evaluates _fetchQueue(), and
 * the test feeds the queue JSON into the evaluation callback. A message without a handler name
 * goes to the default handler, which toasts the data and answers via _dispatch. Named handlers,
 * native-to-page broadcasts from WebViewActivity and the ArenaWebView view manager are checked the
 * same way, reusing WebViewActivityTest's setup and helpers.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.content.Intent;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.bm001.jfe.permissions.WebViewActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static com.bm001.jfe.WebViewActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Prefix of the bridge calls this test expects native to evaluate in the page.
     */
    static final String JS = "WebViewJavascriptBridge.";

    @Before
    public void setUp() {
        new WebViewActivityTest().setUp();
    }

    // the page's bridge signals its queue; native fetches it and gets queue as the answer
    static void page(TbsBridgeWebView w, String queue) {
        ShadowWebView s = sh(w);
        // True means native consumed the scheme URL instead of loading it.
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) w.getView(), "wvjbscheme://__QUEUE_MESSAGE__/"));
        assertEquals(JS + "_fetchQueue()", s.getLastEvaluatedJavascript());
        s.getLastEvaluatedJavascriptCallback().onReceiveValue(queue);
    }

    static void defaultAnswersAndToken(TbsBridgeWebView w) {
        // There is no handlerName, so the default handler gets data "hi". Because the message
        // carries callbackId cb_1, the reply uses it as responseId.
        page(w, "[{\"data\":\"hi\",\"callbackId\":\"cb_1\"}]");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(JS + "_dispatch({\"responseId\":\"cb_1\",\"responseData\":\"hi\"})", sh(w).getLastEvaluatedJavascript());
        // The token is set after the view exists, yet the token interface's string must follow it.
        AppConfig.setToken("tk");
        assertEquals("tk", sh(w).getJavascriptInterface("token").toString());
    }

    @Test
    public void pageCallsReachDefaultOrNamedHandler() {
        TbsBridgeWebView w = web(remote(false));
        defaultAnswersAndToken(w);
        List<String> got = new ArrayList<>();
        // Only the message naming "h" reaches this handler. It carries no callbackId, so no reply
        // is checked.
        w.registerHandler("h", (data, f) -> got.add(data));
        page(w, "[{\"handlerName\":\"h\",\"data\":\"x\"}]");
        assertEquals("[x]", got.toString());
    }

    /**
     * Sends a broadcast, idles the main looper so the receiver runs, and parses the message that
     * was dispatched.
     */
    JSONObject broadcast(Activity a, Intent i) throws Exception {
        a.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
        String js = sh(web(a)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(JS + "_dispatch("));
        // Cuts off the prefix, the 10 characters of "_dispatch(" and the closing bracket, leaving
        // just the JSON argument.
        return new JSONObject(js.substring(JS.length() + 10, js.length() - 1));
    }

    @Test
    public void nativeCallH5BroadcastCallsPageAndToastsAnswer() throws Exception {
        Activity a = route("news", null);
        loaded(a);
        Intent i = new Intent(WebViewActivity.BROADCAST_NATIVE_CALL_H5);
        // Copies the intent to add name "n", which leaves i without that extra for the last
        // broadcast.
        JSONObject m = broadcast(a, new Intent(i).putExtra("name", "n"));
        assertTrue(ShadowToast.showedToast("n"));
        assertEquals("nativeCallH5", m.getString("handlerName"));
        assertEquals("refresh", new JSONObject(m.getString("data")).getString("eventName"));
        // Answering with the message's callbackId must reach the native callback, which the "ok"
        // toast shows.
        page(web(a), "[{\"responseId\":\"" + m.getString("callbackId") + "\",\"responseData\":\"ok\"}]");
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        // Without a name extra, the broadcast still dispatches nativeCallH5.
        assertEquals("nativeCallH5", broadcast(a, i).getString("handlerName"));
    }

    @Test
    public void arenaWebViewSrcLoadsUrlWithBridge() {
        ReactInstanceManager rim = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ViewManager vm = rim.createViewManager("ArenaWebView");
        TbsBridgeWebView w = (TbsBridgeWebView) vm.createView(new ThemedReactContext((ReactApplicationContext) rim.getCurrentReactContext(), host));
        // Simulates a completed page load before any src is set.
        sh(w).performSuccessfulPageLoadClientCallbacks();
        WritableMap props = Arguments.createMap();
        props.putString("src", help);
        vm.updateProperties(w, props);
        ShadowLooper.idleMainLooper();
        assertEquals(help, sh(w).getLastLoadedUrl());
        assertTrue(sh(w).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        defaultAnswersAndToken(w);
        assertNoHttpScripts(w);
    }
}
