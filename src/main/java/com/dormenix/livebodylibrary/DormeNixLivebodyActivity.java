/*
 * Runs a front-camera liveness check. The front camera streams preview into a surface view, and
 * after a one-second warm-up each preview frame is handed, one at a time, to a background task.
 * That task encodes the frame and sends it, with the caller's username and password, to a remote
 * detect service. Counters shared between the task and the activity decide the outcome: one
 * success finishes with code 1, and three counted attempts without a success finish with code 0. A
 * 20-second timer shows a timeout dialog instead. The surface callbacks own the camera:
 * surfaceCreated opens it, surfaceChanged configures it and starts preview, and surfaceDestroyed
 * releases it.
 */
package com.dormenix.livebodylibrary;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormenix.livebodylibrary.bean.DetectResult;
import com.dormenix.livebodylibrary.dialog.TimeoutDialog;
import com.dormenix.livebodylibrary.util.CommonUtil;
import com.dormenix.livebodylibrary.util.HttpUtil;
import com.dormenix.livebodylibrary.util.LogUtil;
import com.dormenix.livebodylibrary.util.PreviewSizeComparator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Receives camera frames as the preview callback and surface events as the holder callback;
 * onPostCreate registers it with the holder.
 */
public class DormeNixLivebodyActivity extends Activity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceView surfaceView;

    /**
     * Used both to open the camera and to compute the display orientation, so the two always
     * agree.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int previewWidth;
    private int previewHeight;
    private int screenWidth;

    private float aspectRatio;

    /**
     * Created in onCreate on the main thread; the timer and the detect thread post UI work through
     * it.
     */
    private Handler handler;

    // 活体基本信息
    private String username, password, token = null, guid = "";
    // 是否正在分析帧 / 预览是否已就绪
    private boolean isProcessing;
    /**
     * Written by the timer thread one second after onPostCreate and read on the preview callback
     * thread; frames that arrive before then are dropped.
     */
    private volatile boolean previewReady;
    // 分析线程
    private Thread detectThread;
    /**
     * Sampled once in onPostCreate; when false, the detect task makes no call, so no result is
     * produced and no attempt is counted.
     */
    private boolean isNetworkConnected;
    // 关闭按钮
    private ImageButton closeButton;
    // 计时器
    private Timer timer;
    // 需要申请的权限
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // 状态显示
    private TextView stateText;
    /**
     * Changed only by the detect task and read together after each result to choose the final
     * code.
     */
    private int attemptCount, successCount;
    private TextView titleText;

    private final int permissionRequestCode = 3;

    /**
     * Gives the surface the full screen width and a 4:3 height, centred vertically; for example, a
     * 1080x1920 screen gives height 1440 and topMargin 240.
     */
    private void layoutSurface() {
        surfaceView = findViewById(R.id.dormenix_surface);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        Point screenSize = CommonUtil.getScreenSize(DormeNixLivebodyActivity.this);
        layoutParams.width = screenSize.x;
        layoutParams.height = layoutParams.width * 4 / 3;
        layoutParams.topMargin = (screenSize.y - layoutParams.height) / 2;
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing until surfaceCreated has opened the camera; surfaceChanged stops preview before
     * this call and restarts it afterwards.
     */
    private void applyCameraParameters(int width, int height) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            setOptimalPreviewSize(parameters, width, height);
            setContinuousFocus(parameters);
            camera.setParameters(parameters);
        }
    }

    private void setContinuousFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();

        // Continuous-picture focus is set only when the device lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * The width and height arguments are only logged; the size comes from CommonUtil picking among
     * the sorted supported sizes. The detect task encodes frames with previewWidth and
     * previewHeight, so these must match the size set on the camera.
     */
    private void setOptimalPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        Collections.sort(sizes, new PreviewSizeComparator());

        LogUtil.info(" width = " + width + "; height " + height);
        Camera.Size size = CommonUtil.getOptimalPreviewSize(sizes);

        previewWidth = size.width;
        previewHeight = size.height;

        LogUtil.info("setOptimalPreviewSize: " + previewWidth + "----" + previewHeight);

        // For example, previewHeight 480 with screenWidth 1080 gives about 0.444.
        aspectRatio = (float) previewHeight / screenWidth;
        parameters.setPreviewSize(size.width, size.height);
    }

    /**
     * Cancels both pending tasks, the timeout and the warm-up, and nulls the field, so repeated
     * calls do nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the main thread through the handler. Stopping preview first means no more frames
     * start tasks, and cancelling the timer keeps the timeout from firing after a result; codes 0
     * and 1 are returned as detectResultCode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void handleDetectionResult(int resultCode) {
        if (camera != null) {
            camera.stopPreview();
        }

        cancelTimer();

        switch (resultCode) {
            case 0:
                finishWithResult(0);
                break;
            case 1:
                finishWithResult(1);
                break;
            // Confirming the timeout dialog finishes with RESULT_CANCELED instead of a detect
            // result code. This case falls through into default, which only breaks.
            case 3: {
                final TimeoutDialog timeoutDialog = new TimeoutDialog();
                timeoutDialog.show(getFragmentManager(), "timeoutDialog");
                timeoutDialog.setOnConfirmListener(new TimeoutDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        timeoutDialog.dismiss();
                        Log.d("dormenix", "time out");
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
            }
            default: {
                break;
            }
        }

    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        // Applied to this window only.
        lParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lParams);
    }

    /**
     * The angle is derived from the current display rotation and the front camera's id, so the
     * preview is shown upright.
     */
    private void setCameraDisplayOrientation() {
        int rotation = CommonUtil.getDisplayRotation(DormeNixLivebodyActivity.this);

        int degrees = CommonUtil.getDisplayOrientation(rotation,
                cameraId);
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Clears isProcessing before restarting, so a flag left over from an earlier frame cannot
     * block new frames; the callback is registered after preview starts.
     */
    private void startCameraPreview() {
        if (camera != null) {
            isProcessing = false;
            camera.startPreview();
            camera.setPreviewCallback(this);
        }
    }

    /**
     * Waits for the previous detect task before a new one starts. Because onPreviewFrame runs only
     * after that task has cleared isProcessing as its last step, the wait is normally short.
     */
    private void joinDetectThread() {
        if (detectThread == null)
            return;
        if (detectThread.isAlive()) {
            try {
                detectThread.join();
                detectThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller receives RESULT_OK with detectResultCode, the guid from the last response, and
     * the image path under the app's files directory.
     */
    public void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("detectResultCode", result);
        intent.putExtra("guid", guid);
        intent.putExtra("imagePath", getApplicationContext().getFilesDir().getAbsolutePath() + "/test.jpg");

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dormenix_livebody_act);

        //适配Android 6.0权限机制
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only the camera grant is checked, but all three permissions in the array are
            // requested; the answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions,
                        permissionRequestCode);
            }
        }

        stateText = findViewById(R.id.state_tv);
        closeButton = findViewById(R.id.close_lv);
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        titleText = findViewById(R.id.tv_title);

        // Both credentials are sent with every detect call.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Log.e("小视", "username or password is null");
            finish();
        }
        // surfaceView的高度
        layoutSurface();

        // Cancelling the timer here keeps the timeout dialog from appearing after the user has
        // closed the screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("小视", "cancel imgbutton click");
                cancelTimer();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        token = null;

        cancelTimer();
        // Drops any posted timeout or result runnables, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only preview stops here; the camera itself is released in surfaceDestroyed.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Registered here, after onCreate has run layoutSurface, so the surface callbacks see the
        // final layout.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
        screenWidth = CommonUtil.getScreenSize(DormeNixLivebodyActivity.this).x;

        setMaxBrightness();

        timer = new Timer();

        // A TimerTask runs on the timer's own thread, so the timeout is posted to the handler to
        // reach the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleDetectionResult(3);
                    }
                });
            }
        }, 20 * 1000);

        // The one-second warm-up before any frame is analysed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                previewReady = true;
            }
        }, 1000);

        // 监听网络
        isNetworkConnected = CommonUtil.isNetworkConnected(DormeNixLivebodyActivity.this.getApplicationContext());
        if (!isNetworkConnected) {
            Toast.makeText(this, "请连接网络后重试.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frameData, Camera camera) {
        // At most one detect task runs at a time; frames that arrive while one is busy, or before
        // the warm-up ends, are skipped.
        if (isProcessing || frameData == null || !previewReady)
            return;

        isProcessing = true;

        joinDetectThread();

        detectThread = new Thread(new FrameDetectTask(frameData));
        detectThread.start();
    }


    /**
     * 适配Android6.0权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first grant result, the camera permission, decides whether the screen
            // closes.
            if (grantResults != null && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请申请相关权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            LogUtil.debug("startPreview");
            startCameraPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Without a surface there is nothing to configure, and preview stays as it was.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // Any exception while reconfiguring ends the activity with RESULT_CANCELED.
        try {
            camera.stopPreview();
            applyCameraParameters(width, height);
            setCameraDisplayOrientation();

            LogUtil.debug("surfaceChanged:send");
            startCameraPreview();
        } catch (Exception e) {
            Log.d("dormenix", "surfaceChanged--Exception" + e.getMessage());
            setResult(Activity.RESULT_CANCELED);
            DormeNixLivebodyActivity.this.finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // The camera opens here, not in onResume; until it exists, startCameraPreview does
            // nothing.
            camera = Camera.open(cameraId);
            LogUtil.debug("open camera");
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            Log.e("dormenix", "failed to open camera" + e.getMessage());
            setResult(Activity.RESULT_CANCELED);
            DormeNixLivebodyActivity.this.finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // The callbacks are cleared before release, and the field is nulled so that the null
            // checks in the other methods skip the released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.setErrorCallback(null);
            camera.release();
            camera = null;
        }
    }

    class FrameDetectTask implements Runnable {

        private byte[] frameData;

        public FrameDetectTask(byte[] frameData) {
            this.frameData = frameData;
        }

        @Override
        public void run() {
            String encodedImage = "";
            try {
                encodedImage = CommonUtil.encodeFrame(getApplicationContext(),
                        frameData, previewWidth, previewHeight);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            DetectResult detectResult = null;
            try {
                Log.d("MiniVsion", "network ---->" + isNetworkConnected);
                if (isNetworkConnected) {
                    String miniResultStr = HttpUtil.detect(encodedImage, username, password,
                            token);
                    Log.d("MiniVsion", "miniResultStr ---->" + miniResultStr);
                    if (!TextUtils.isEmpty(miniResultStr)) {
                        detectResult = CommonUtil.parseResult(miniResultStr);
                        // The returned token replaces the one sent, so the next call carries it;
                        // the guid is kept for finishWithResult.
                        token = detectResult.getToken();
                        guid = detectResult.getGuid();
                    } else
                        Log.d("ContentValues", "empty response.");
                } else {
                    Log.d("ContentValues", " internet not connected.");
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            if (detectResult != null) {

                final int resultCode = Integer.parseInt(detectResult.getResultCode());
                LogUtil.info("resultCode --->" + resultCode);
                // Code 0 counts as a failed attempt and code 1 as a success. Any other code is
                // decremented here and incremented below, so it leaves attemptCount unchanged.
                switch (resultCode) {
                    case 0:
                        break;
                    case 1:
                        successCount++;
                        break;
                    default:
                        attemptCount--;
                        break;
                }
                //设置最好测试张数
                attemptCount++;
                int code = -9;
                // For example, three responses of 0 give attemptCount 3 and successCount 0, so
                // code becomes 0. Responses 0, 2 and 1 give attemptCount 2 and successCount 1; the
                // success check below then sets code 1.
                if (attemptCount == 3 && successCount < 1) {
                    code = 0;
                }

                if (successCount >= 1) {
                    code = 1;
                }
                // -9 means no decision yet, so analysis continues with later frames.
                if (code != -9) {
                    final int finalCode = code;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleDetectionResult(finalCode);
                        }
                    });
                }
            }

            // Cleared even when no result came back, so the next frame can start a new task.
            isProcessing = false;
        }
    }
}
