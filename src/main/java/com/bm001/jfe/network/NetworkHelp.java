/*
 * Singleton that runs HTTP GET requests on a cached thread pool and delivers results on the main
 * thread. getAsyncHttp adds encoded query parameters and asks for text, and downloadAsyncHttp asks
 * for the body as a stream. Both go through request, which reads the whole response into memory
 * and then posts onSuccess or onFailure once to the callback.
 */
package com.bm001.jfe.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：请求在后台线程执行，结果回到主线程
 */
public class NetworkHelp {

    private static final NetworkHelp sInstance = new NetworkHelp();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetworkHelp getInstance() {
        return sInstance;
    }

    /**
     * GET请求，params拼接为query，成功时返回响应文本
     */
    public void getAsyncHttp(String url, Map params, final NetworkCallBack callBack) {
        final StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Example: "path?a=1" with params {b=2} becomes "path?a=1&b=2"; without an existing
            // query the first pair starts with '?'.
            char separator = url.contains("?") ? '&' : '?';
            try {
                for (Object key : params.keySet()) {
                    // Keys and values pass through String.valueOf, so a null value is sent as the
                    // text "null".
                    sb.append(separator).append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                    separator = '&';
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        request(sb.toString(), false, callBack);
    }

    /**
     * 下载文件，成功时返回响应内容的InputStream
     */
    public void downloadAsyncHttp(String url, NetworkCallBack callBack) {
        request(url, true, callBack);
    }

    private void request(final String url, final boolean asStream, final NetworkCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                boolean success = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 15 seconds; a timeout lands in the
                    // catch and is reported as a failure.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    // Any 2xx code counts as success, e.g. 204 gives an empty body; any other
                    // final code produces a failure text with the code and url.
                    if (code / 100 == 2) {
                        byte[] body = readAll(conn.getInputStream());
                        // The download stream wraps an in-memory copy, so the callback can read it
                        // after the connection is closed.
                        result = asStream ? new ByteArrayInputStream(body) : new String(body, StandardCharsets.UTF_8);
                        success = true;
                    } else {
                        result = "HTTP " + code + " " + url;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Failure data is a String in both cases: the status text above or the
                    // exception's toString.
                    result = e.toString();
                }
                final Object data = result;
                final boolean ok = success;
                // Posting to the main looper lets callbacks touch UI directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.onSuccess(data);
                        } else {
                            callBack.onFailure(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads to end of stream and then closes it; the 4096-byte buffer bounds each read, not the
     * total size.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        return bos.toByteArray();
    }

    /**
     * onSuccess gets a String from getAsyncHttp and an InputStream from downloadAsyncHttp;
     * onFailure gets a String.
     */
    public interface NetworkCallBack {
        void onSuccess(Object response);

        void onFailure(Object error);
    }
}
