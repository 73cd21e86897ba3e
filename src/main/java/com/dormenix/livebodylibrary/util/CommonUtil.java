/*
 * Static helpers for a camera-based liveness check. They cover screen and camera geometry, picking
 * a preview size, checking connectivity, turning an NV21 preview frame into Base64 JPEG, and
 * parsing a JSON detection reply into a DetectResult. The methods are static and share no state.
 * getDisplayRotation returns degrees in the form that getDisplayOrientation takes as its rotation
 * argument.
 */
package com.dormenix.livebodylibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.dormenix.livebodylibrary.bean.DetectResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CommonUtil {

    /**
     * Display.getSize fills the point with the display's width and height in pixels for its
     * current rotation.
     */
    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * sizes 已按面积从小到大排好；取宽不超过 640 的最大 4:3 尺寸，没有则取最小的。
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        // Starts from the first entry and overwrites it with each later match, so in an ascending
        // list the last match wins. For 320x240, 640x480, 1280x960 the result is 640x480, because
        // 640*3 == 480*4 and 1280 exceeds 640. An empty list throws from get(0).
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (size.width * 3 == size.height * 4 && size.width <= 640) {
                best = size;
            }
        }
        return best;
    }

    /** Surface.ROTATION_0..ROTATION_270 are 0..3 */
    public static int getDisplayRotation(Activity activity) {
        // ROTATION_90 (1) becomes 90 degrees.
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    public static int getDisplayOrientation(int rotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front-facing example: orientation 270 with rotation 90 gives (270 + 90) % 360 = 0, then
        // (360 - 0) % 360 = 0, so the outer modulo turns 360 into 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置摄像头是镜像
            return (360 - (info.orientation + rotation) % 360) % 360;
        }
        // Back-facing example: orientation 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90. The
        // added 360 keeps the result non-negative when rotation exceeds orientation.
        return (info.orientation - rotation + 360) % 360;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * NV21 预览帧转为 JPEG，写入 filesDir/test.jpg，并返回其 Base64。
     */
    public static String encodeFrame(Context context, byte[] frame, int width, int height)
            throws IOException {
        // The frame must hold at least width*height*3/2 bytes: a full Y plane followed by
        // interleaved V,U pairs at half resolution.
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = frame[j * width + i] & 0xff;
                // Each 2x2 pixel block shares one V,U pair, and each chroma row is width bytes
                // long. With width 4, pixel (i=3, j=3) reads k = 16 + 1*4 + 2 = 22, with V at 22
                // and U at 23.
                int k = frameSize + (j >> 1) * width + (i & ~1);
                int v = (frame[k] & 0xff) - 128;
                int u = (frame[k + 1] & 0xff) - 128;
                // Subtracting 128 centres the chroma values on zero. Each channel is clamped
                // because the weighted sums can leave 0..255.
                argb[j * width + i] = Color.rgb(clamp(y + 1.402f * v),
                        clamp(y - 0.344f * u - 0.714f * v), clamp(y + 1.772f * u));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        // Overwrites the same file in the app's private files directory on each call. The finally
        // closes it even when the write fails, and the IOException still propagates.
        FileOutputStream file = new FileOutputStream(new File(context.getFilesDir(), "test.jpg"));
        try {
            file.write(jpeg);
        } finally {
            file.close();
        }
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    /**
     * The cast truncates toward zero before bounding, so -3.7 becomes 0 and 255.9 becomes 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    public static DetectResult parseResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // getString throws JSONException when resultCode is missing, while optString yields an
        // empty string for a missing token or guid.
        return new DetectResult(json.getString("resultCode"), json.optString("token"),
                json.optString("guid"));
    }
}
