/*
 * Default OnWebChromeClientListener in which every void callback has an empty body, every boolean
 * hook returns false, and each object-returning hook returns null. A caller can subclass it and
 * override only the events it needs. Because none of these bodies use their JsResult, callback or
 * QuotaUpdater arguments, any override that takes over an event must answer that argument itself.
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
 * 默认的WebChromeClientListener实现，拟便于使用
 */
public class WebChromeClientListener implements OnWebChromeClientListener {


    /**
     * Empty body, so the page title is ignored unless a subclass overrides this.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Null means this listener supplies no poster bitmap for video.
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Null means no custom loading view is provided while video buffers.
        return null;
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message,
                             JsResult result) {
        // False reports the alert as not handled here, and the JsResult is neither confirmed nor
        // cancelled by this method.
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message,
                               JsResult result) {
        // Same contract as onJsAlert: false, and the JsResult is left untouched.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {

    }

    /**
     * Both onShowCustomView overloads ignore the view and never call the CustomViewCallback; an
     * override that shows the view takes on calling it when the view is dismissed.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 IX5WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onShowCustomView(View view,
                                 IX5WebChromeClient.CustomViewCallback callback) {

    }

    /**
     * The QuotaUpdater is never called, so no new quota is granted from here.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
        long totalQuota, WebStorage.QuotaUpdater calllback) {

    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {

    }

    /**
     * The GeolocationPermissionsCallback is not invoked, so this listener gives no answer to the
     * origin's permission request.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback callback) {

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }

    @Override
    public boolean onJsTimeout() {
        return false;
    }

    /**
     * False leaves console messages unconsumed by this listener.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }


    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        return false;
    }


    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // False reports the prompt as not handled, and no value is written into the
        // JsPromptResult.
        return false;
    }

    @Override
    public void onRequestFocus(WebView webView) {

    }

    @Override
    public void onCloseWindow(WebView webView) {

    }

    /**
     * False declines to create a new window, and the Message is not used.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        return false;
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {

    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

    }

    /**
     * False reports that no file chooser was shown; the ValueCallback is never called.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        return false;
    }
}
