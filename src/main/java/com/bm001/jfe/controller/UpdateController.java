/*
 * Checks a remote endpoint for a newer build, shows an update prompt and downloads and installs
 * the APK. checkNewVersion caches the returned JSON in SPUtils, then hands it to
 * handleNewVersionItem, which compares version codes and calls the private showNewVersionDialog.
 * Confirming the prompt either downloads right away on Wi‑Fi or asks first through a second
 * dialog. downLoadApp queues a DownloadManager job and stores its id. DownLoadCompleteReceiver,
 * registered when the singleton is built, matches that id and starts the installer, or opens a
 * fallback web page when it cannot.
 */
package com.bm001.jfe.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm001.jfe.R;
import com.bm001.jfe.base.Constant;
import com.bm001.jfe.bean.LastestVersion;
import com.bm001.jfe.bean.VersionNewItem;
import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.util.ActivityManager;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.AppUtils;
import com.bm001.jfe.util.GsonHelper;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.SPUtils;
import com.bm001.jfe.util.ScreenUtils;
import com.bm001.jfe.util.StrUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {
    /**
     * Single shared instance; it is created by the first getInstance call and kept for the life of
     * the process.
     */
    private static UpdateController instance;
    /**
     * The context passed to the first getInstance call; it is used for package info, preferences,
     * receiver registration and starting activities.
     */
    private Context context;


    /**
     * Dialog built by the string-message four-argument showAlertDialog (the no-Wi‑Fi prompt); its
     * cancel button and showNoWifiDialog's confirm handler read this field.
     */
    private AlertDialog mAlertDialog;

    /**
     * Dialog built by the six-argument showAlertDialog (the version prompt); each call replaces
     * it, and the prompt's click handlers act on whichever dialog is stored here when they run.
     */
    private AlertDialog updateAlertDialog;
    /**
     * Static, so it counts non-forced prompts across the whole process; only handleNewVersionItem
     * changes it.
     */
    private static int checkUpdateCount = 0;// 第一次需要检测一次 再次检测 只有强制的才检测


    /**
     * Private so callers go through getInstance; the download receiver is registered once here,
     * because only one instance is ever built.
     */
    private UpdateController(Context context) {
        this.context = context;
        initUpdata();
    }

    /**
     * Double-checked creation under the class lock; contexts passed after the first call are
     * ignored.
     */
    public static UpdateController getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController(context);
                }
            }
        }
        return instance;
    }

    /**
     * pid	项目ID
     * platform	安卓参数 值为 a
     * versionCode	版本code
     * 获取最新的版本信息
     */
    public void checkNewVersion() {
        // The query carries the project id, platform "a" and the installed version code, so the
        // server can decide about forced updates relative to this build.
        String api_getversion = "http://update.example/api/app/version/check?" +
                "pid=" + Constant.ProjectId + "&platform=a" + "&versionCode=" + AppUtils.getVersionCode(context);

        NetworkHelp.getInstance().getAsyncHttp(api_getversion, null, new NetworkHelp.NetworkCallBack() {

            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Any status other than 1 is ignored silently; a missing field throws
                    // JSONException, which is only printed.
                    if (jsonObject.getInt("status") == 1) {// 请求成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The raw data object is cached before parsing so the no-argument
                        // showNewVersionDialog can later rebuild the prompt without a network
                        // call.
                        SPUtils.put(context, Constant.BM_APP_LASTVERSION, data.toString());
                        VersionNewItem versionNewItem = GsonHelper.getInstance().fromJson(data.toString(), VersionNewItem.class);

                        // The force flag comes from the server response and decides whether the
                        // once-per-process limit in handleNewVersionItem applies.
                        handleNewVersionItem(versionNewItem.getLastestVersion(), versionNewItem.isNeedforceUpdate());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object error) {

                LogUtils.e(error.toString());
            }
        });
    }

    /***********************************
     * pid	项目ID
     * platform	安卓参数 值为 a
     * versionCode	版本code
     * 获取最新的版本信息
     *****************************************/
    public void newCheckNewVersion() {
        // Same request as checkNewVersion, but the result is cached and passed to dealVersionInfo
        // instead of being used to prompt.
        String api_getversion = "http://update.example/api/app/version/check?" +
                "pid=" + Constant.ProjectId + "&platform=a" + "&versionCode=" + AppUtils.getVersionCode(context);

        NetworkHelp.getInstance().getAsyncHttp(api_getversion, null, new NetworkHelp.NetworkCallBack() {

            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getInt("status") == 1) {// 请求成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        SPUtils.put(context, Constant.BM_APP_LASTVERSION, data.toString());
                        // 对版本信息的处理
                        dealVersionInfo(data.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.e(error.toString());
            }
        });
    }

    /**
     * 对版本信息的处理
     *
     * @param versionInfo
     */
    public void dealVersionInfo(String versionInfo) {
        // Parses the cached JSON and reads the latest version code, but takes no action on it, so
        // this path never shows a dialog; any parse error is caught and printed.
        try {
            VersionNewItem versionNewItem = GsonHelper.getInstance().fromJson(versionInfo, VersionNewItem.class);
            LastestVersion lastestVersion = versionNewItem.getLastestVersion();

            if (lastestVersion != null) {
                int currentVersionCode = AppUtils.getVersionCode(context);// 我的版本号
                if (currentVersionCode != -1) {
                    // 最新版本号目前只读取，不做处理
                    lastestVersion.getVersionCode();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新版本的对象
     * 发现新版本
     */
    public void handleNewVersionItem(LastestVersion newlastestVersion, boolean isForce) {
        // Without an APK URL there is nothing to download, so no prompt is shown and the counter
        // is left unchanged.
        if (newlastestVersion == null || TextUtils.isEmpty(newlastestVersion.getApkUrl())) {
            return;
        }
        // Example: the first non-forced call raises checkUpdateCount from 0 to 1 and continues;
        // every later non-forced call returns here, while forced calls always skip this block.
        if (!isForce) { //如果是强制就一直显示 //有大于1次非强制就不检测了
            if (checkUpdateCount >= 1) {
                return;
            } else {
                checkUpdateCount++;
            }
        }

        // -1 marks that the package lookup failed; in that case the comparison below is skipped
        // and no prompt appears.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Prompts only for a strictly higher server code, e.g. a server value of 12 against an
        // installed 11 shows the dialog, while 11 against 11 does not.
        if (versionCode != -1 && newlastestVersion.getVersionCode() > versionCode) {
            showNewVersionDialog(newlastestVersion.getRemark(), newlastestVersion.getApkUrl(), isForce);
        }
    }

    public void showNewVersionDialog() {
        // Rebuilds the prompt from the response cached by either check method; it is always shown
        // as non-forced, and any parse or null failure is swallowed by the empty catch.
        String versionItemJson = (String) SPUtils.get(AppContext.getInstance(), Constant.BM_APP_LASTVERSION, "");
        try {
            VersionNewItem versionNewItem = GsonHelper.getInstance().fromJson(versionItemJson, VersionNewItem.class);
            LastestVersion newlastestVersion = versionNewItem.getLastestVersion();
            int currentVersionCode = AppUtils.getVersionCode(context);// 我的版本号

            if (currentVersionCode != -1) {
                if (newlastestVersion != null && newlastestVersion.getVersionCode() > currentVersionCode && StrUtils.isNotNull(newlastestVersion.getApkUrl())) {
                    showNewVersionDialog(newlastestVersion.getRemark(), newlastestVersion.getApkUrl(), false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 提示新版本
     */
    private void showNewVersionDialog(final String remark, final String url, final boolean mustUpdate) {
        // The dialog needs an Activity window, so it attaches to the current foreground activity;
        // if there is none, or it is finishing, nothing is shown.
        final Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        if (topActivity != null && !topActivity.isFinishing()) {
            // Network callbacks may arrive off the main thread, so building and showing the dialog
            // is posted to the UI thread.
            topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 弹出消息提示框
                    showAlertDialog(topActivity,
                            R.string.found_new_version,
                            remark,
                            0,
                            mustUpdate,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // For a forced update the prompt stays open after confirming,
                                    // so the user cannot get back into the app while the download
                                    // runs.
                                    if (!mustUpdate && updateAlertDialog != null && updateAlertDialog.isShowing()) {
                                        updateAlertDialog.cancel();
                                    }

                                    //判断是否是wifi
                                    if (AppUtils.isConnectWifi(context)) {
                                        downLoadApp(url);
                                    } else {
                                        showNoWifiDialog(url);
                                    }
                                }
                            });
                    // Runs after showAlertDialog has stored the new dialog, so this blocks the
                    // back key on the forced prompt; touching outside is already disabled inside
                    // showAlertDialog.
                    if (mustUpdate && updateAlertDialog != null) {
                        updateAlertDialog.setCancelable(false);
                    }
                }
            });


        }
    }

    private void showNoWifiDialog(final String url) {
        // Passes the singleton context; when that is not an Activity, the four-argument overload
        // switches to the current foreground activity.
        showAlertDialog(context, R.string.wifi_tip,
                R.string.no_wifi_download,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download starts only while the Wi‑Fi prompt is still showing, so a
                        // second tap after it closed does nothing.
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.cancel();
                            downLoadApp(url);
                        }
                    }
                });
    }

    /**
     * 调用手机工具下载 Version 5.0之前的
     *
     * @param url
     */
    private void downLoadApk(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW, usually a browser, instead of
        // DownloadManager; downLoadApp uses this path up to KitKat.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        ActivityManager.getInstance().getCurrentActivity().startActivity(intent);
    }

    /**
     * Listens for completed downloads and notification taps; the receiver lives as long as the
     * singleton's context, and it is never unregistered in this class.
     */
    private void initUpdata() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        DownLoadCompleteReceiver receiver = new DownLoadCompleteReceiver();
        context.registerReceiver(receiver, filter);
    }

    private void openDownloadUri() {
        // Fallback used whenever the downloaded APK cannot be installed directly; NEW_TASK is
        // needed because the context may not be an Activity.
        Uri content_url = Uri.parse("http://home.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络下载完成后自动执行的函数
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                // -1 is the default when the broadcast carries no id; it then fails the stored-id
                // check in installApk.
                installApk(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));

            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            }

        }

        /**
         * 安装apk
         *
         * @param context
         * @param mDownloadId
         */
        private void installApk(Context context, long mDownloadId) {

            try {
                // Only the download this class queued (id saved by downLoadApp) is installed; any
                // other id, or none saved (default 0), opens the fallback page.
                if (mDownloadId != (Long) SPUtils.get(context, "downloadid", 0L)) {
                    openDownloadUri();
                    return;
                }
                DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // A null URI means the download did not finish successfully, so the fallback page
                // is opened instead of the installer.
                Uri downIdUri = downManager.getUriForDownloadedFile(mDownloadId);
                if (downIdUri != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // Same path the download was written to: DIRECTORY_DOWNLOADS plus "downapp"
                    // under the app's external files dir.
                    File file = context.getExternalFilesDir("Download/downapp");
                    //版本信息判断
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                        install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    openDownloadUri();
                }
            } catch (Exception e) {
                // Any failure, such as no matching provider or no installer activity, falls back
                // to the web page.
                openDownloadUri();
            }

        }
    }

    public void downLoadApp(String url) {
        // Versions up to KitKat download through an external ACTION_VIEW handler, so no download
        // id is stored and the receiver never installs those downloads.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            downLoadApk(url);
        } else {
            DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE); //下载时显示通知栏
            request.setTitle(AppUtils.getAppName(context) + "更新");
            request.setDescription(AppUtils.getAppName(context) + "正在下载");
            request.setAllowedOverRoaming(false);
            File file = context.getExternalFilesDir("Download/downapp");
            // Removes a leftover file at the destination so the new download does not clash with a
            // previous APK.
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "downapp");
            DownloadManager downloadManager =
                    (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);
            // Saved so installApk can tell this download's completion broadcast from others.
            SPUtils.put(context, "downloadid", downloadId);
        }
    }

    /**
     * Shows nothing if the context is not an Activity. Title resource 0 hides the title, a null
     * message hides the text, and mustUpdate removes the cancel button so the prompt can only be
     * confirmed.
     */
    private void showAlertDialog(Context context, @StringRes int titleRes, String message, int wrapContentHeight, final boolean mustUpdate, View.OnClickListener onClickListener) {
        if (!(context instanceof Activity)) {
            return;
        }
        View contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_comfirm_alert, null);
        TextView title = contentView.findViewById(R.id.title);
        TextView txt = contentView.findViewById(R.id.message);
        if (titleRes == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleRes);
        }
        if (message == null) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(message);
        }
        contentView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        if (mustUpdate) {
            contentView.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateAlertDialog.dismiss();
                }
            });
        }
        // Assigned before show so the cancel listener above and the caller's cancelable tweak act
        // on this dialog.
        updateAlertDialog = new AlertDialog.Builder(context).create();
        updateAlertDialog.setView(contentView, 0, 0, 0, 0);
        updateAlertDialog.setCanceledOnTouchOutside(false);
        updateAlertDialog.show();
        // Window size is set after show, since the dialog's window attributes apply only once it
        // is created; width is fixed at 300dp.
        Window mWindow = updateAlertDialog.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = ScreenUtils.dip2px(context, 300);
            // A positive wrapContentHeight gives a fixed 300dp height; zero, as passed by the
            // version prompt, lets the height wrap the content.
            if (wrapContentHeight > 0) {
                params.height = ScreenUtils.dip2px(context, 300);
            } else {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            mWindow.setAttributes(params);
        }
    }

    /**
     * 显示提示框
     *
     * @param context         上下文对象
     * @param titleRes        标题
     * @param message         消息内容
     * @param onClickListener 确定点击事件
     */
    private void showAlertDialog(Context context, @StringRes int titleRes, @StringRes int message, View.OnClickListener onClickListener) {
        // Resource id 0 becomes an empty string rather than null, so the message view stays
        // visible but blank instead of being hidden.
        if (message == 0) {
            showAlertDialog(context, titleRes, "", onClickListener);
        } else {
            showAlertDialog(context, titleRes, context.getString(message), onClickListener);
        }
    }

    private void showAlertDialog(Context context, @StringRes int titleRes, String message, View.OnClickListener onClickListener) {
        // A non-Activity context is replaced by the foreground activity so the layout can be
        // inflated and the dialog attached to a window.
        if (!(context instanceof Activity)) {
            context = ActivityManager.getInstance().getCurrentActivity();
        }
        View contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_comfirm_alert, null);
        TextView title = contentView.findViewById(R.id.title);
        TextView txt = contentView.findViewById(R.id.message);
        if (titleRes == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleRes);
        }
        if (message == null) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(message);
        }
        contentView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        // Unlike the version prompt, this dialog always offers a cancel button, which only closes
        // it.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setView(contentView, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // Always 300dp by 300dp, whatever the message length.
            params.width = ScreenUtils.dip2px(context, 300);
            params.height = ScreenUtils.dip2px(context, 300);
            mWindow.setAttributes(params);
        }
    }

}
