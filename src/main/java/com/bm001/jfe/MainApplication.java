/*
 * Starts up the app process: it sets up native library loading, initializes helper singletons and
 * the crash handler, registers activity lifecycle tracking and schedules an update check. The
 * React Native host built here runs the packaged JS bundle with a fixed list of packages. The
 * lifecycle callbacks count started activities. When that count falls back to zero, the app is
 * treated as backgrounded: a full route-table download begins through startRequestRouter and
 * DownloadTtfService is launched. A boolean flag, cleared by the download task's listener, makes
 * overlapping download requests return early while one is running.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import com.beefe.picker.PickerViewPackage;
import com.bm001.jfe.base.Constant;
import com.bm001.jfe.base.CustomCrashHandler;
import com.bm001.jfe.controller.UpdateController;
import com.bm001.jfe.controller.rn.BMReactPackage;
import com.bm001.jfe.network.routercenter.Center;
import com.bm001.jfe.network.routercenter.RouterDownloadTask;
import com.bm001.jfe.service.DownloadTtfService;
import com.bm001.jfe.util.ActivityManager;
import com.bm001.jfe.util.Arena;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.SPUtils;
import com.brentvatne.react.ReactVideoPackage;
import com.norbevo.map.RNArenaMapPackage;
import com.norbevo.pay.RNArenaPayPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.imagepicker.ImagePickerPackage;
import com.reactnativecomponent.barcode.RCTCapturePackage;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Number of activities started and not yet stopped; 0 means none is visible, which the callbacks
   * treat as the app being in the background.
   */
  private int count;
  private boolean isRunForeground;
  /**
   * True from the moment a RouterDownloadTask is started until its listener reports success or
   * failure.
   */
  private boolean isDownloadRouter = false;
  private RouterDownloadTask routerDownloadTask;
  /**
   * Assigned in onCreate so other code can reach the application without a Context; it is null
   * before that point.
   */
  public static Application instance;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, React Native loads the JS bundle packaged with the app instead
      // of fetching it from a development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new ReactVideoPackage(),
          new PickerViewPackage(),
          new RNArenaPayPackage(),
          new RNArenaMapPackage(),
          new RCTCapturePackage(),
              new BMReactPackage(),
              new ImagePickerPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Secondary dex files must be installed before any of their classes load.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader has to be initialized before React Native or any library loads native code, so this
    // stays first after super.onCreate.
    SoLoader.init(this, /* native exopackage */ false);
    instance = this;
      Arena.initialize(this);
      //进行异常的捕获
      CustomCrashHandler.getInstance().setCustomCrashHanler(this);
      //获取进程ID
      int pid = android.os.Process.myPid();
      // Overwritten on every process start, so the stored value is always the pid of the most
      // recent process.
      SPUtils.put(getApplicationContext(),"pid",pid);
      //进行生命周期的监听
      initLifecycle();
      //检查程序更新
      checkNewVersion();
      QbSdk.initX5Environment(this,null);

    // The returned instance is discarded; the call only makes Center's getInstance run during
    // startup.
    Center.getInstance();
  }

  /**
   * Starts a RouterDownloadTask in the given mode unless one is already running; a call made while
   * the flag is set returns at once and its mode is dropped, e.g. a PRIORITY request during an ALL
   * download is ignored, not queued.
   */
  public void startRequestRouter(final Constant.DownloadMode mode) {
    if (isDownloadRouter) {
      return;
    }
    routerDownloadTask = new RouterDownloadTask(new RouterDownloadTask.OnRouteTaskListener() {
      @Override
      public void onSuccess() {
        isDownloadRouter = false;
      }

      @Override
      public void onFailed() {
        isDownloadRouter = false;
      }
    }, mode);
    // Raised before execute: if it were set afterwards and the task reported back synchronously,
    // it would overwrite the listener's reset and the flag would stay true.
    isDownloadRouter = true;
    routerDownloadTask.execute();
  }

  // 进行application的生命周期的监听
  private void initLifecycle() {
    this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.v(activity + "onActivityCreated");
      }

      @Override
      public void onActivityStarted(Activity activity) {
        LogUtils.v(activity + "onActivityStarted");
        // Only the 0 to 1 transition counts as returning to the foreground; e.g. A started (0→1),
        // then B started (1→2) logs it once.
        if (count==0){
          isRunForeground = true;
          LogUtils.v("devuser", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
        }
        count++;
          // Updated on every start, so the most recently started activity is recorded as current.
          ActivityManager.getInstance().setCurrentActivity(activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {
        LogUtils.v(activity + "onActivityResumed");
      }

      @Override
      public void onActivityPaused(Activity activity) {
        LogUtils.v(activity + "onActivityPaused");
      }

      @Override
      public void onActivityStopped(Activity activity) {
        LogUtils.v(activity + "onActivityStopped");
        // Trace: with A and B started (count 2), stopping A leaves 1 and nothing else happens;
        // stopping B reaches 0 and runs the background work below.
        count--;
        if (count == 0) {
          isRunForeground = false;
          startRequestRouter(Constant.DownloadMode.ALL);// 退后台直接全部下载
          Intent intent = new Intent(getApplicationContext(), DownloadTtfService.class);
          // From API 26 (O) an app in the background may not use startService. The started
          // service must then call startForeground promptly, or the system stops it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(getApplicationContext(), intent);
          } else {
            startService(intent);
          }
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtils.v(activity + "onActivitySaveInstanceState");
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        LogUtils.v(activity + "onActivityDestroyed");
      }
    });
  }

  // 延迟5秒进行检查更新
  private void checkNewVersion() {
    // new Handler() binds to the calling thread's Looper; onCreate runs on the main thread, so the
    // delayed check also runs there.
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        UpdateController.getInstance(getApplicationContext()).checkNewVersion();
      }
    };
    handler.postDelayed(runnable, 5 * 1000);
  }
}
