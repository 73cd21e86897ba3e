/*
 * Singleton entry point for route lookups that delegates to RouterManager for resolving a uri to a
 * Router and to CacheManager for that router's local file. The uri overload of getRouterLocalFile
 * chains both steps and passes a lookup failure through unchanged. getAllRouters returns
 * RouterManager's current list, or first fetches the route config with a RouterDownloadTask when
 * that list is null or empty.
 */
package com.bm001.jfe.network.routercenter;

import com.bm001.jfe.network.bean.Router;

import java.util.List;

public class Center {
    private static Center sCenter = new Center();

    private Center() {
        // Calls getInstance only so that RouterManager is created together with Center.
        RouterManager.getInstance();
    }

    public static Center getInstance() {
        return sCenter;
    }


    public void getRouter(String uri, DownloadManager.DownloadRouterCallBack back) {
        RouterManager.getInstance().getRouter(uri, back);
    }

    public void getRouterLocalFile(Router router,DownloadManager.DownloadRouterCallBack back) {
        CacheManager.getInstance().getRouterLocalFile(router, back);
    }

    /**
     * Two steps: resolve the uri to a Router, then resolve its cached file or queue a download for
     * it.
     */
    public void getRouterLocalFile(String uri, final DownloadManager.DownloadRouterCallBack callBack) {
        RouterManager.getInstance().getRouter(uri, new DownloadManager.DownloadRouterCallBack() {
            @Override
            public void onSuccess(Router arg) {
                CacheManager.getInstance().getRouterLocalFile(arg, callBack);
            }

            @Override
            public void onFailure(String message) {
                callBack.onFailure(message);
            }
        });
    }

    public void getAllRouters(final AllRoutersCallback callback) {
        if (callback == null) {
            return;
        }
        List<Router> routers = RouterManager.getInstance().getRouters();
        // Null or empty triggers a network fetch. The task reports success even when the response
        // status is 0 or below, so the callback can still receive a null or empty list.
        if(routers == null  || routers.size() == 0){
            RouterDownloadTask task = new RouterDownloadTask(new RouterDownloadTask.OnRouteTaskListener() {
                @Override
                public void onSuccess() {
                   callback.onSuccess(RouterManager.getInstance().getRouters());
                }

                @Override
                public void onFailed() {
                    callback.onFailure("网络加载路由信息失败");
                }
            });
            // Uses the one-argument constructor, so the task runs in PRIORITY mode and also
            // preloads priority routes. Its result arrives later through onPostExecute, while the
            // else branch answers synchronously on the caller's thread.
            task.execute();
        }else {
            callback.onSuccess(RouterManager.getInstance().getRouters());
        }
    }

    public interface AllRoutersCallback {
        void onSuccess(List<Router> routers);

        void onFailure(String message);
    }
}
