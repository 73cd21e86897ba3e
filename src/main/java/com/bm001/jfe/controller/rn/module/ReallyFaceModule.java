/*
 * React Native module "ReallyFace" that starts the DormeNixLivebodyActivity liveness check and
 * settles the JS promise when that activity returns. verification stores the promise in the static
 * promiseAll and launches the activity with request code 99; the listener registered in the
 * constructor reacts only to that code. On success it compresses the returned image into a
 * livebody folder under the cache base path, then resolves with the detect code, guid, compressed
 * path and its Base64 form; a non-OK result or a compression failure rejects instead. promiseAll
 * is a single static slot, so a later verification call replaces the earlier promise and only the
 * latest one receives the result.
 */
package com.bm001.jfe.controller.rn.module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.util.ActivityManager;
import com.bm001.jfe.util.ImageFactory;
import com.bm001.jfe.util.ImgHelp;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.dormenix.livebodylibrary.DormeNixLivebodyActivity;

import java.io.File;
import java.io.IOException;

public class ReallyFaceModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mReactApplicationContext;
    public static final int FINISH_FOR_RESULT = 1005;
    private WritableMap response;
    private static final String TAG = "ReallyFaceModule";
    /**
     * Static so the activity listener can reach the promise of the latest verification call;
     * overwritten on each call.
     */
    public static Promise promiseAll;
    public static Callback callbackAll;
    /**
     * Request code tying onActivityResult back to the launch in verification; results carrying any
     * other code are ignored.
     */
    private static final int REQUEST_CODE = 99;


    public ReallyFaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;

        // Add the listener for `onActivityResult`
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "ReallyFace";
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra yields 0 as the result code.
                    int detectResultCode = data.getIntExtra("detectResultCode", 0);
                    Log.d(TAG, "onActivityResult: code = " + detectResultCode);
                    String imagePath = data.getStringExtra("imagePath");
                    Log.d(TAG, "onActivityResult: " + imagePath);
                    String guid = data.getStringExtra("guid");

                    //压缩图片
                    String fileFolder = CacheManager.getInstance().getBasePath() + "livebody";
                    File filePath = new File(fileFolder);
                    // mkdirs also creates any missing parent folders of the livebody folder.
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    // The millisecond timestamp names the output file, so successive checks write
                    // separate files unless two land in the same millisecond.
                    long time = System.currentTimeMillis();
                    //压缩后图片地址
                    String targetPath = fileFolder + File.separator + time + ".jpg";

                    // A compression failure rejects with code "-1" and returns before any result
                    // map is built.
                    try {
                        ImageFactory.compressAndGenImage(imagePath, targetPath, 100, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        promiseAll.reject("-1", "图片处理失败");
                        return;
                    }


                    // Keys read by the JS caller: RESULT, guid, lbImagePath and imageBase64, the
                    // last two both taken from the compressed file rather than the original
                    // imagePath.
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("RESULT", detectResultCode);
                    writableMap.putString("guid", guid);
                    writableMap.putString("lbImagePath", targetPath);
                    writableMap.putString("imageBase64", ImgHelp.imgToBase64(targetPath));

                    promiseAll.resolve(writableMap);
                } else {
                    // Any non-OK result rejects with the result code as a string; for example
                    // RESULT_CANCELED gives "0".
                    promiseAll.reject(String.valueOf(resultCode), "识别已取消");
                }

            }
        }
    };


    // 启动活体检测
    @ReactMethod
    public void verification(Promise promise) {
        // Stored before launching so the listener can settle it once the activity returns.
        promiseAll = promise;

        Activity currentActivity = getCurrentActivity();
        // Falls back to the app's own activity tracker when React has no current activity.
        if (currentActivity == null) {
            currentActivity = ActivityManager.getInstance().getCurrentActivity();
        }

        // Any exception while building or starting the intent, including one from a still-null
        // activity, rejects at once with "-1".
        try {
            Intent intent = new Intent(currentActivity, DormeNixLivebodyActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if the liveness activity is already in the task, the
            // activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("username", "YOUR_USERNAME");  // 传入用户名
            intent.putExtra("password", "YOUR_PASSWORD");   // 传入密码
            currentActivity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e){
            e.printStackTrace();
            promiseAll.reject("-1","启动识别失败");
        }

    }


}
