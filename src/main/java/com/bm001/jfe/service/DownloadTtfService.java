/*
 * Foreground service that keeps the icon font file current. onCreate posts the notification a
 * foreground service needs. Each start asks Center for the iconfont route and compares its remote
 * file address with the stored font version. If they differ, it downloads the file through
 * NetworkHelp, writes it to AppConfig.getARENAICON() and records the address as the new version.
 * Each path through onStartCommand's callbacks ends with stopSelf(startId).
 */
package com.bm001.jfe.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.Center;
import com.bm001.jfe.network.routercenter.DownloadManager;
import com.bm001.jfe.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 前台服务：下载路由表中key为iconfont的字体文件，版本（即远程地址）未变时不下载
 */
public class DownloadTtfService extends Service {

    private static final String CHANNEL_ID = "download_ttf";
    private static final String TTF_ROUTER_KEY = "iconfont";

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // Notification channels exist from API 26 on, and notifications there must name one, so
        // the channel is created before the builder uses its id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "字体下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在更新字体");
        // A foreground notification id must not be zero; 1 identifies this service's notification.
        startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Center.getInstance().getRouter(TTF_ROUTER_KEY, new DownloadManager.DownloadRouterCallBack() {
            @Override
            public void onSuccess(final Router router) {
                // The remote address serves as the version string, so a new address triggers a
                // download even if the content is unchanged.
                final String version = router.getRemote_file();
                if (version == null || version.equals(AppConfig.getTTFVersion())) {
                    // stopSelf(startId) stops the service only if startId is the latest start, so
                    // an earlier request finishing does not end a newer one.
                    stopSelf(startId);
                    return;
                }
                NetworkHelp.getInstance().downloadAsyncHttp(version, new NetworkHelp.NetworkCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            File ttf = new File(AppConfig.getARENAICON());
                            // The version is saved only after the whole file is written, so a
                            // failed write keeps the old version and the next start tries again.
                            ttf.getParentFile().mkdirs();
                            InputStream is = (InputStream) data;
                            FileOutputStream fos = new FileOutputStream(ttf);
                            byte[] buffer = new byte[4096];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.close();
                            AppConfig.setTTFVersion(version);
                        } catch (Exception e) {
                            LogUtils.e("字体保存失败：" + e);
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Object data) {
                        LogUtils.e("字体下载失败：" + data);
                        stopSelf(startId);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                LogUtils.e("字体路由获取失败：" + message);
                stopSelf(startId);
            }
        });
        // START_NOT_STICKY means a killed process does not restart this service until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
