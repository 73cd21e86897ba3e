/*
 * AsyncTask that fetches the route config JSON from Constant.RouteUrl in the background, parses it
 * into RouterResponse, and stores its routes in RouterManager. When the status is above 0 and
 * preloading is on, it queues downloads for route files that are not yet cached on SerialExecutor,
 * with no callbacks, and calls scheduleNext once at the end. onPostExecute then reports true or
 * false to the listener on the main thread. downloadMode picks which routes are preloaded.
 */
package com.bm001.jfe.network.routercenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bm001.jfe.base.Constant;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.bean.RouterResponse;
import com.bm001.jfe.util.GsonHelper;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 加载RouterConfig;
 */
public class RouterDownloadTask extends AsyncTask<String, Integer, Boolean> {
    private OnRouteTaskListener listener = null;
    /**
     * Starts true and nothing in this class changes it, so every parsed response with status above
     * 0 triggers preload.
     */
    private boolean needPreload = true;
    /**
     * PRIORITY by default; the one-argument constructor keeps this value.
     */
    public Constant.DownloadMode downloadMode = Constant.DownloadMode.PRIORITY;
    private SerialExecutor serialExecutor;
    private String url;

    public RouterDownloadTask(OnRouteTaskListener listener,
                              Constant.DownloadMode mode) {
        super();
        this.listener = listener;
        this.downloadMode = mode;
        this.serialExecutor = SerialExecutor.getInstance();
        // The config URL is copied when the task is built, so a later change to Constant.RouteUrl
        // does not affect a task that already exists.
        this.url = Constant.RouteUrl;
    }

    public RouterDownloadTask(OnRouteTaskListener listener) {
        super();
        this.listener = listener;
        this.serialExecutor = SerialExecutor.getInstance();
        this.url = Constant.RouteUrl;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... args) {
        InputStream inputStream = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);// 设置连接超时为15秒
            conn.setReadTimeout(15000);// 设置读取超时为15秒
            conn.setRequestMethod("GET");// 设置请求方法，默认是GET
            conn.setRequestProperty("Connection", "Keep-Alive");// 设置header
            conn.setDoInput(true);// 设置输入流，默认就是true可以不设置
            conn.setUseCaches(false);// 设置不使用缓存
            conn.connect();
            int respondCode = conn.getResponseCode();
            LogUtils.d("respondCode=" + respondCode);
            LogUtils.d("type=" + conn.getContentType());
            LogUtils.d("encoding=" + conn.getContentEncoding());
            LogUtils.d("length=" + conn.getContentLength());
            // A non-200 code or a cancelled task yields false, which leads to listener.onFailed.
            if (respondCode != HttpURLConnection.HTTP_OK || isCancelled()) {
                return false;
            }
            inputStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int i;
            // Reads the whole body into memory before parsing.
            while ((i = inputStream.read(temp)) != -1) {
                baos.write(temp, 0, i);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            baos.close();
            // Uses the platform default charset, which is UTF-8 on Android.
            String content = new String(baos.toByteArray());
            RouterResponse config = GsonHelper.getInstance().fromJson(content, RouterResponse.class);
            // Routes are stored and preloaded only when status is above 0, but true is returned
            // for any parsed response, so a status of 0 still reaches listener.onSuccess and
            // leaves the routes unchanged.
            if(config.getStatus()>0){
                if (config.getData() != null && config.getData().getRoutes() != null) {
                    // Arrays.asList returns a fixed-size list backed by the parsed array.
                    RouterManager.getInstance().setRouters(Arrays.asList(config.getData().getRoutes()));
                }
                // 来自network 开启预加载;
                if (needPreload) {
                    preload();
                }

            }

            return true;
        } catch (Exception e) {
            LogUtils.e("router下载失败，异常：" + e.getCause());

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtils.e("error");
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        LogUtils.d("进度");
    }

    /*
     * result为异步任务返回的最终值，为下载结果
     */
    @Override
    protected void onPostExecute(Boolean results) {
        if (results) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            LogUtils.d("下载Routes失败");
            if (listener != null) {
                listener.onFailed();
            }
        }


    }

    /**
     * Runs on the background thread, because it is called from doInBackground.
     */
    private void preload() {
        LogUtils.d("router下载成功，开始预加载");
        List<Router> filesList = RouterManager.getInstance().getRouters();
        if (filesList != null && !filesList.isEmpty()) {
            for (Router mRouter : filesList) {
                // PRIORITY and any other mode apply the same filter (non-null properties with
                // priority true), while ALL takes every router that has a remote_file. With three
                // routers of which one is priority, PRIORITY queues one and ALL queues up to
                // three.
                if (downloadMode == Constant.DownloadMode.PRIORITY) {
                    if(mRouter != null && StrUtils.isNotNull(mRouter.getRemote_file()) && mRouter.getProperties() !=null && mRouter.getProperties().getPriority()){
                        startDownload(mRouter);
                    }
                } else if (downloadMode == Constant.DownloadMode.ALL) {
                    if(mRouter != null && StrUtils.isNotNull(mRouter.getRemote_file()) ){
                        startDownload(mRouter);
                    }
                } else {
                    if(mRouter != null && StrUtils.isNotNull(mRouter.getRemote_file()) && mRouter.getProperties() !=null && mRouter.getProperties().getPriority()){
                        startDownload(mRouter);
                    }
                }
            }
            // Called once after the loop, even when nothing was queued.
            serialExecutor.scheduleNext();
        }
    }

    private void startDownload(final Router router) {
        String request = router.getRemote_file();
        // this.url is the config URL, not the route file; request is the file URL.
        if (TextUtils.isEmpty(this.url) || StrUtils.isNull(request)) {
            return;
        }

        // hasRouter skips files already in the cache, so only missing ones are queued.
        if (!CacheManager.getInstance().hasRouter(router)) {

            LogUtils.i("正在下载 --->>> " + router.getUri() + " --->>> " + router.getRemote_file());
            // A null callback means DownloadManager finds nothing to notify, so preload downloads
            // finish silently.
            serialExecutor.add(router.getRemote_file(), null, new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().downloadRouter(router, null);
                }
            });

        } else {
            LogUtils.i("文件已经存在 " + this.url);
        }
    }

    /**
     * Receives the task result on the main thread from onPostExecute.
     */
    public interface OnRouteTaskListener {
        void onSuccess();

        void onFailed();
    }



}
