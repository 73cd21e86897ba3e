/*
 * Sends one form-encoded POST with an image, credentials and a token, and returns the raw response
 * body as a UTF-8 string for the caller to parse.
 */
package com.dormenix.livebodylibrary.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
    /** 检测服务地址 */
    public static String DETECT_URL = "http://livebody.example/api/detect";

    public static String detect(String image, String username, String password, String token)
            throws IOException {
        // Each value is URL-encoded so that characters such as +, / and = survive the form body. A
        // null value is sent as an empty field.
        String body = "image=" + encode(image) + "&username=" + encode(username)
                + "&password=" + encode(password) + "&token=" + encode(token);
        HttpURLConnection conn = (HttpURLConnection) new URL(DETECT_URL).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and its stream closed before the response is requested.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For an error status getInputStream throws IOException, so only successful responses
            // reach the read loop.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on both success and failure, releasing the connection.
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
