/*
 * Hosts a React Native screen whose JS bundle file is looked up by route URI. onCreate shows a
 * spinning loading layout and asks Center for the local file for the Intent's URI. When that
 * arrives, renderContent builds the ReactInstanceManager on the file, starts the "JfeApp" module
 * with the Intent's map, URI and token as props, and swaps in the root view. Lifecycle, back and
 * activity-result calls go to the React instance once it exists, and start or native-module errors
 * finish the activity. A weak-referenced Handler carries DOWNLOAD_DONE from worker threads to the
 * main thread.
 */
package com.bm001.jfe.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.beefe.picker.PickerViewPackage;
import com.bm001.jfe.R;
import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.base.BaseActivity;
import com.bm001.jfe.base.Constant;
import com.bm001.jfe.controller.rn.BMReactPackage;
import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.network.routercenter.Center;
import com.bm001.jfe.network.routercenter.DownloadManager;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.BundleUtil;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.NativeCallH5RnUtil;
import com.bm001.jfe.util.ToastUtil;
import com.brentvatne.react.ReactVideoPackage;
import com.norbevo.map.RNArenaMapPackage;
import com.norbevo.pay.RNArenaPayPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.githang.statusbar.StatusBarCompat;
import com.imagepicker.ImagePickerPackage;
import com.reactnativecomponent.barcode.RCTCapturePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MyReactActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    /**
     * INTENT_URI selects the bundle and is also passed to JS; INTENT_MAPS must hold a serializable
     * HashMap that becomes the initial props.
     */
    public static final String INTENT_NAME = "intentName";
    public static final String INTENT_MAPS = "intentMaps";
    public static final String INTENT_URI = "intentUri";
    public static final String INTENT_JS_MODULE = "injtentJs";
    public static final String INTENT_LOCAL_FILE = "intentLocalFile";


    /**
     * Action that NativeCallRnReceiver listens for; broadcasting it makes the running JS side
     * refresh.
     */
    public static final String BROADCAST_NATIVE_CALL_RN = "com.bm001.arena.broadcast.NATIVE_CALL_RN";

    private static final String RN_CAN_REFRESH_EVENT_NAME = "RN_CAN_REFRESH";//发送给RN的事件名

    /**
     * Both stay null until renderContent runs, which is why the lifecycle and back handlers below
     * check the manager first.
     */
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;


    private static String jsModuleName = "JfeApp";
    /**
     * Path given to setJSBundleFile; it is replaced by the router's local file, or by a downloaded
     * debug bundle, before renderContent runs.
     */
    private String localFileName = "index.android.bundle";


    private NativeCallRnReceiver nativeCallRnReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is tinted only on API levels above KitKat.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
            StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.main_bule),true);
        }
        // Pan instead of resize, so the React view keeps its size when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        String uri = getIntent().getStringExtra(INTENT_URI);

        showLoadingDialog();
        // The callback may arrive on a worker thread. React setup and the failure toast must run on
        // the main thread, so off-main results are routed through the handler or runOnUiThread.
        Center.getInstance().getRouterLocalFile(uri, new DownloadManager.DownloadRouterCallBack() {
            @Override
            public void onSuccess(Router router) {
                dismissLoadingDialog();
                // Must be assigned before renderContent, which reads it when building the instance
                // manager.
                localFileName = router.getLocal_remote_file();
                // Detects the main thread by comparing the current thread with the main looper's
                // thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    renderContent();
                } else {
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DONE;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the activity stays on the loading layout; no retry is made.
                        dismissLoadingDialog();
                        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        //启动广播接收器
        initBroadcastReceiver();

        // Runs after the router request. If the callback arrived synchronously, renderContent has
        // already run, but its root view is installed 400 ms later and so still replaces this
        // layout.
        setContentView(R.layout.rn_loading);
        animRotate(findViewById(R.id.image_border));
    }

    private void initBroadcastReceiver() {
        // Registers the receiver at most once per activity; onDestroy unregisters it.
        if (nativeCallRnReceiver == null) {
            nativeCallRnReceiver = new NativeCallRnReceiver();
            IntentFilter nativeCallRnFilter = new IntentFilter(BROADCAST_NATIVE_CALL_RN);
            registerReceiver(nativeCallRnReceiver, nativeCallRnFilter);
        }

    }

    private void renderContent() {

        getIntent().getStringExtra(INTENT_NAME);
        String uri = getIntent().getStringExtra(INTENT_URI);

        // Developer support is off, so the bundle is always read from localFileName. The initial
        // state is RESUMED because the activity is normally in the foreground when the file
        // arrives.
        mReactRootView = new ReactRootView(this);
        //注册包，初始化Bundle
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setJSBundleFile(localFileName)//使用本地Bundle文件路径
                .addPackage(new MainReactPackage())
                .addPackage(new ReactVideoPackage())
                .addPackage(new PickerViewPackage())
                .addPackage(new RNArenaPayPackage())
                .addPackage(new RNArenaMapPackage())
                .addPackage(new RCTCapturePackage())
                .addPackage(new BMReactPackage())
                .addPackage(new ImagePickerPackage())
                .setNativeModuleCallExceptionHandler(new RnExceptionHandler(MyReactActivity.this))
                .build();

        // Props start from the caller's map; uri and token are put afterwards, so they override
        // same-named keys from the map.
        HashMap map = (HashMap) getIntent().getSerializableExtra(INTENT_MAPS);
        Bundle bundle = BundleUtil.getBundleByMap(map);
        bundle.putString(INTENT_URI, uri);
        bundle.putString("token", AppConfig.getToken());

        try {
            // onResume may already have run while the manager was null, so the host is resumed
            // explicitly right after starting.
            mReactRootView.startReactApplication(mReactInstanceManager, jsModuleName, bundle);
            initHostResume();
            // Keeps the loading layout for 400 ms while JS starts, then shows the root view;
            // onDestroy drops this post if it is still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContentView(mReactRootView);
                }
            }, 400);

        } catch (Exception e) {
            // Any start failure ends the activity.
            dealRnException(e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        initHostResume();

        // Each return to the foreground tells JS it may refresh; nothing is sent before
        // renderContent has created the manager.
        if (mReactInstanceManager != null) {
            Map<String, Object> map = new HashMap<>();
            NativeCallH5RnUtil.nativeCallRn(mReactInstanceManager.getCurrentReactContext(), RN_CAN_REFRESH_EVENT_NAME, map);
        }
    }

    /**
     * Shared by onResume and renderContent; does nothing until the manager exists.
     */
    private void initHostResume() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending DOWNLOAD_DONE and the delayed setContentView so that neither touches a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            // Unmount first so the JS app is stopped before the view reference is dropped.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (nativeCallRnReceiver != null) {
            // Pairs with the single registerReceiver call in initBroadcastReceiver.
            unregisterReceiver(nativeCallRnReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // With React running, JS gets the back press first; React calls invokeDefaultOnBackPressed
        // when JS does not handle it.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly, because calling this class's onBackPressed would hand the press
        // back to React in a loop.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before renderContent there is no instance to forward results to, so they are dropped.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    private void dealRnException(final Exception e) {
        e.printStackTrace();
        // Both branches finish, so every React start or native-module exception closes the screen
        // after printing its stack trace.
        if (e.getMessage() != null && e.getMessage().contains("Error calling AppRegistry.runApplication")) {
            finish();
        } else {
            finish();
        }
    }


    //------------------------------------------------------------------------------------handler----------------------
    public static final int DOWNLOAD_DONE = 1;
    /**
     * Created along with the activity, so it is bound to the main looper and runs renderContent on
     * the main thread.
     */
    private Handler handler = new MyHandler(MyReactActivity.this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a destroyed activity be collected while a message is still queued;
         * the message then does nothing.
         */
        private WeakReference<MyReactActivity> weakOuter;

        public MyHandler(MyReactActivity outer) {
            weakOuter = new WeakReference<MyReactActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            MyReactActivity outer = weakOuter.get();
            if (outer == null)
                return;

            switch (msg.what) {
                case DOWNLOAD_DONE:
                    // Only DOWNLOAD_DONE is acted on; other codes are ignored.
                    outer.renderContent();
                    break;
            }
        }
    }

    private static class RnExceptionHandler implements NativeModuleCallExceptionHandler {
        /**
         * Weak for the same reason: the instance manager keeps this handler for its whole life.
         */
        private WeakReference<MyReactActivity> weakReference;

        public RnExceptionHandler(MyReactActivity outer) {
            weakReference = new WeakReference<MyReactActivity>(outer);
        }

        @Override
        public void handleException(final Exception e) {
            MyReactActivity outer = weakReference.get();
            if (outer == null)
                return;
            outer.dealRnException(e);
        }
    }



    /**
     * 接收RN 发起页面传参 刷新页面
     */
    private class NativeCallRnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Shows the broadcast's "name" extra on every receive, before the action is checked.
            ToastUtil.showShort(context, intent.getStringExtra("name"));
            // The event goes out only when the action matches and renderContent has run; its
            // payload is fixed ("refresh", "data") and takes nothing from the Intent.
            if (!TextUtils.isEmpty(action) && action.equals(BROADCAST_NATIVE_CALL_RN)
                    && mReactInstanceManager != null) {

                Map<String, Object> map = new HashMap<>();
                map.put("eventName", "refresh");
                map.put("eventData", "data");

                NativeCallH5RnUtil.nativeCallRn(mReactInstanceManager.getCurrentReactContext(), "nativeCallRn", map);
            }
        }
    }


    /**
     * One full turn every 500 ms around the view's centre, repeated indefinitely.
     */
    private void animRotate(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);//动画的重复次数
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);//设置重复模式
        rotateAnimation.setDuration(500);//设置动画的过渡时间
        rotateAnimation.setStartOffset(0);//动画的开始时间
        //设置一个动画效果  执行到此方法 动画开始
        view.startAnimation(rotateAnimation);
    }

    /**
     * Downloads a debug bundle from url and renders it. When isSplice is the string "true", the
     * common bundle from assets is written first and the download is appended after it.
     */
    private void downLoadBundle(final String url, final String isSplice) {
        NetworkHelp.getInstance().downloadAsyncHttp(url, new NetworkHelp.NetworkCallBack() {
            @Override
            public void onSuccess(Object data) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = (InputStream) data;
                    String basePath = CacheManager.getInstance().getBasePath();
                    String name = "debugRn.bundle";
                    // Example: basePath "/cache/" gives "/cache/debug/debugRn.bundle", first
                    // written as "debugRn.bundle.tmp" in the same folder.
                    String filePath = basePath + "debug" + File.separator + name;
                    File file = new File(filePath + ".tmp");
                    File dir = file.getParentFile();
                    // mkdir creates only the last level, so basePath itself must already exist.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file.createNewFile();
                    os = new FileOutputStream(file, false);
                    byte[] buffer = new byte[1024];
                    int len;
                    if ("true".equals(isSplice)) { //先写入assets中的公共bundle，再拼接下载的bundle
                        InputStream ex = AppContext.getInstance().getAssets().open(Constant.COMMON_BUNDLE);
                        while ((len = ex.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        ex.close();
                    }
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                    // The file is renamed only after the full copy, so the final name never holds
                    // a half-written bundle.
                    file.renameTo(new File(filePath));

                    dismissLoadingDialog();
                    // Set before posting DOWNLOAD_DONE because renderContent reads it on the main
                    // thread.
                    localFileName = filePath;
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DONE;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // An exception while copying is only logged; no render is triggered and no
                    // failure toast is shown.
                    LogUtils.e(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                // The network callback may run off the main thread, so the toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(MyReactActivity.this, "下载调试文件失败，请重新扫码尝试！");
                    }
                });
            }
        });
    }

}
