/*
 * Keeps the app's route table in memory, saves it in shared preferences as JSON, and resolves a
 * key to a Router by matching it against each route URI's host. The single instance is created
 * eagerly, and its constructor starts a background route download. setRouters replaces the
 * in-memory table and saves it. getRouter tries memory, then the saved JSON, and starts another
 * download only when nothing is saved, answering through the callback once that finishes.
 */
package com.bm001.jfe.network.routercenter;

import android.net.Uri;
import android.text.TextUtils;

import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.GsonHelper;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RouterManager {

    private static final String SHARE_ROUTER = "share_router";

    /**
     * Built when the class is first used, so the constructor's download starts at that moment.
     */
    private static RouterManager sManager = new RouterManager();

    private List<Router> mRouters = new ArrayList<>();

    private RouterManager() {
        //启动时去下载路由文件
        RouterDownloadTask downloadTask = new RouterDownloadTask(null);
        downloadTask.execute();
    }

    public List<Router> getRouters() {
        return mRouters;
    }

    public void setRouters(List<Router> routers) {
        // A null or empty list is ignored, so an empty result never replaces or wipes the saved
        // table.
        if (routers == null || routers.size() == 0) {
            return;
        }
        mRouters = routers;
        SPUtils.put(AppContext.getInstance(), SHARE_ROUTER, GsonHelper.getInstance().toJsonTree(mRouters));
    }

    public static RouterManager getInstance() {
        return sManager;
    }


    public void getRouter(final String key, final DownloadManager.DownloadRouterCallBack callBack) {
        // Memory is empty on first use in a process unless setRouters has already run, so the
        // saved copy is tried next.
        if (mRouters == null || mRouters.size() == 0) {


            Object o = SPUtils.get(AppContext.getInstance(), SHARE_ROUTER, "");
            // Nothing is saved either: download first, then look the key up inside the listener; a
            // failed download reports the network-error message.
            if (o == null || TextUtils.isEmpty(o.toString())) {

                RouterDownloadTask downloadTask = new RouterDownloadTask(new RouterDownloadTask.OnRouteTaskListener() {
                    @Override
                    public void onSuccess() {
                        Router router = findRouter(key);
                        if (router == null) {
                            callBack.onFailure("此功能敬请期待");
                        } else {
                            callBack.onSuccess(router);
                        }
                    }

                    @Override
                    public void onFailed() {
                        callBack.onFailure("网络错误");
                    }
                });
                downloadTask.execute();
                return;
            } else {
                try {
                    List<Router> routers = GsonHelper.getInstance().fromJson(o.toString(), new TypeToken<List<Router>>() {
                    }.getType());
                    // If parsing throws, the list stays empty, so the lookup below reports the
                    // not-available message instead of downloading.
                    mRouters.addAll(routers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        Router router = findRouter(key);

        if (router == null) {
            callBack.onFailure("此功能敬请期待");
            return;
        }
        callBack.onSuccess(router);
    }

    private Router findRouter(String key) {
        for (Router router : mRouters) {
            LogUtils.d("router uri =" + router.getUri() + " key=" + key);
            Uri uri = Uri.parse(router.getUri());
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().equals(key)) {
                LogUtils.d("匹配成功");
                return router;
            }
        }
        return null;
    }
}
