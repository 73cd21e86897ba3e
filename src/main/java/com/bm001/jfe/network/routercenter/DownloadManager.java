/*
 * Singleton that downloads a route's remote_file through NetworkHelp, stores it through
 * CacheManager.saveRouter, and reports the outcome. The back parameter is never read: the result
 * goes to whatever callback SerialExecutor holds under the route's remote_file. That entry is
 * removed after both success and failure.
 */
package com.bm001.jfe.network.routercenter;

import android.text.TextUtils;

import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.network.bean.Router;

import java.io.IOException;
import java.io.InputStream;

public class DownloadManager {
    private static DownloadManager sDownloadManager = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return sDownloadManager;
    }


    public void downloadRouter(final Router router, final DownloadRouterCallBack back) {
        String request = router.getRemote_file();
        // An empty remote_file returns without calling any callback.
        if (TextUtils.isEmpty(request)) {
            return;
        }
        NetworkHelp.getInstance().downloadAsyncHttp(request, new NetworkHelp.NetworkCallBack() {

            @Override
            public void onSuccess(Object o) {
                // NetworkHelp's success object is cast to InputStream, and saveRouter reads it.
                InputStream arg = (InputStream) o;
                try {
                    CacheManager.getInstance().saveRouter(router, arg);
                    DownloadRouterCallBack callback = SerialExecutor.getInstance().getCallBackByUri(router.getRemote_file());
                    if (callback != null) {
                        callback.onSuccess(router);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DownloadRouterCallBack callback = SerialExecutor.getInstance().getCallBackByUri(router.getRemote_file());
                    if (callback != null) {
                        callback.onFailure("存储失败了");
                    }
                } finally {
                    // Runs after both the saved and the failed case, so a later request for the
                    // same file registers a fresh callback.
                    SerialExecutor.getInstance().removeCallBackByUri(router.getRemote_file());
                }
            }

            @Override
            public void onFailure(Object o) {
                // The callback is read before it is removed, because removing it first would lose
                // the reference.
                DownloadRouterCallBack callback = SerialExecutor.getInstance().getCallBackByUri(router.getRemote_file());
                SerialExecutor.getInstance().removeCallBackByUri(router.getRemote_file());
                if (callback != null) {
                    callback.onFailure("失败了");
                }
            }
        });

    }


    public interface DownloadRouterCallBack {
        void onSuccess(Router arg);

        void onFailure(String message);
    }
}
