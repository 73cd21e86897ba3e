/*
 * Callback contract that mirrors the X5 WebChromeClient hooks, so one implementer can receive
 * title, progress, icon, JavaScript dialog, custom view, storage quota, geolocation, window and
 * file chooser events. The boolean results match the corresponding WebChromeClient methods, where
 * true tells the WebView the event was handled.
 */
package com.bm001.jfe.controller.x5webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

/**
 * WebChromeClient回调监听
 */
public interface OnWebChromeClientListener {
    void onReceivedTitle(WebView webView, String title);

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void onHideCustomView();

    /**
     * For the JavaScript alert, confirm, beforeunload and prompt hooks, an implementer returning
     * true takes over the dialog and must confirm or cancel the passed result, or the page keeps
     * waiting.
     */
    boolean onJsAlert(WebView webView, String url, String message, JsResult result);

    boolean onJsConfirm(WebView webView, String url, String message, JsResult result);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedIcon(WebView webView, Bitmap icon);

    void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback);

    /**
     * The updater must be called with the granted quota before the storage request can continue.
     */
    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                 long totalQuota, WebStorage.QuotaUpdater calllback);

    void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater);

    /**
     * The callback takes the origin, whether to allow, and whether to remember the choice.
     */
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);

    void onGeolocationPermissionsHidePrompt();

    boolean onJsTimeout();

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult);

    boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult);

    void onRequestFocus(WebView webView);

    void onCloseWindow(WebView webView);

    boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message);

    void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed);

    void getVisitedHistory(ValueCallback<String[]> valueCallback);

    /**
     * openFileChooser serves the single-Uri callback and onShowFileChooser the Uri-array one; the
     * callback must receive a value, null when cancelled, before the page can open a chooser
     * again.
     */
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
