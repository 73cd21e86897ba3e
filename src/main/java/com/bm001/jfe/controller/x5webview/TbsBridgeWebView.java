/*
 * WebView that carries a two-way message bridge to page JavaScript. callHandler builds outgoing
 * messages as JSON and dispatch pushes them into the page. The page signals pending messages by
 * loading a SCHEME url, which MyWebViewClient turns into flushMessageQueue, and each fetched
 * message goes to handleMessage. A message with responseId answers an earlier Java call and fires
 * the callback stored under that id. Any other message is routed to the handler registered under
 * its handlerName, or to defaultHandler, with a reply function when it carries a callbackId.
 */
package com.bm001.jfe.controller.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.bm001.jfe.permissions.MyWebViewClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * X5 WebView with JsBridge: the page signals through {@link #SCHEME} urls,
 * native fetches its queue and dispatches messages by evaluating javascript.
 */
public class TbsBridgeWebView extends WebView implements WebViewJavascriptBridge {
    public static final String SCHEME = "wvjbscheme://";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Reply callbacks waiting for an answer, keyed by the callbackId sent to the page; an entry is
     * removed when its response arrives, so each fires at most once.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Counter for generated callback ids; it is pre-incremented, so the first id is JAVA_CB_1.
     */
    private long uid = 0;

    public TbsBridgeWebView(Context context) {
        super(context);
        // Every constructor installs MyWebViewClient, which links SCHEME urls and page-load script
        // injection to this view.
        setWebViewClient(new MyWebViewClient(this));
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new MyWebViewClient(this));
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWebViewClient(new MyWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        callHandler(null, data, responseCallback);
    }

    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject m = new JSONObject();
        try {
            // putOpt leaves the key out when handlerName is null, so messages from send() carry no
            // handlerName.
            m.putOpt("handlerName", handlerName);
            m.put("data", data);
            if (responseCallback != null) {
                // Example: the third call that has a callback stores it as JAVA_CB_3 and sends
                // that id, which handleMessage later matches against an incoming responseId.
                String id = "JAVA_CB_" + (++uid);
                callbacks.put(id, responseCallback);
                m.put("callbackId", id);
            }
        } catch (JSONException ignored) {
        }
        dispatch(m);
    }

    /**
     * Called by the WebViewClient with a url of {@link #SCHEME}: fetches the page's queued messages.
     */
    public void flushMessageQueue() {
        // The _fetchQueue result arrives as the callback value and is parsed as a JSON array of
        // message objects; parsing stops at the first failure, but messages before it are still
        // handled.
        evaluateJavascript(BridgeConfig.customJs + "._fetchQueue()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONArray queue = new JSONArray(value);
                    for (int i = 0; i < queue.length(); i++) {
                        handleMessage(queue.getJSONObject(i));
                    }
                } catch (JSONException | NullPointerException ignored) {
                }
            }
        });
    }

    private void handleMessage(JSONObject m) {
        // The null fallback makes a missing key read as null, and that is what separates responses
        // from requests.
        String responseId = m.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction function = callbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(m.optString("responseData", null));
            }
            return;
        }
        final String callbackId = m.optString("callbackId", null);
        // A request without callbackId gets a null reply function; otherwise a reply goes back
        // through dispatch as a message whose responseId is that id.
        CallBackFunction function = callbackId == null ? null : new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException ignored) {
                }
                dispatch(response);
            }
        };
        // Without a fallback, optString yields an empty string for a missing handlerName; names
        // with no registered handler go to defaultHandler.
        BridgeHandler handler = handlers.get(m.optString("handlerName"));
        (handler != null ? handler : defaultHandler).handler(m.optString("data", null), function);
    }

    private void dispatch(JSONObject m) {
        // The JSONObject's text form is a JSON literal and is placed directly as the argument of
        // the page's _dispatch call.
        evaluateJavascript(BridgeConfig.customJs + "._dispatch(" + m + ")", null);
    }
}
