package com.bm001.jfe.controller;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bm001.jfe.network.bean.Properties;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.Center;
import com.bm001.jfe.network.routercenter.DownloadManager;
import com.bm001.jfe.permissions.MyReactActivity;
import com.bm001.jfe.permissions.WebViewActivity;
import com.bm001.jfe.util.AppContext;

import java.util.HashMap;

/**
 * @descript 资源切分，拿到跳转目的地
 */
public class Dispatcher {

    private static final String TAG = "Dispatcher";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Dispatcher sInstance = null;

    public static Dispatcher getInstance() {
        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (Dispatcher.class) {
                if (sInstance == null) {
                    sInstance = new Dispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * 分发到ReactNative
     *
     * @param context
     * @param uriKey
     */
    public void dispatcher(Context context, String uriKey, String name) {
        // No extras map is sent, so targets get only the key and name.
        dispatcher(context, uriKey,null, name);
    }

    public void dispatcher(Context context, String uriKey) {
        // Uses an empty name, not null, for the screen title extra.
        dispatcher(context, uriKey,null, "");
    }

    public void dispatcher(final Context context, final String uriKey, final HashMap<String,Object> map, final String name) {
        // A null context or key never reaches the router lookup. The toast uses the application
        // context because the passed one may be null.
        if (context != null && uriKey != null) {
            dispatchView(context, uriKey,map, name);
        } else {
            Toast.makeText(AppContext.getInstance(), "读取配置失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据不同类型入口（Native，React Native，Web）
     *
     * @param context
     * @param uriKey
     * @param name
     */
    private void dispatchView(final Context context, final String uriKey,final HashMap<String,Object> map, final String name) {
        // The result arrives later through the callback, so nothing after this call can rely on
        // the screen having opened.
        Center.getInstance().getRouter(uriKey, new DownloadManager.DownloadRouterCallBack() {
            @Override
            public void onSuccess(Router router) {
                /**
                 * 根据 json 中 Root 里面的 uri 进行判断
                 */
                String moduleName = router.getUri();
                // A null or empty uri means the router is unusable, so only an error toast is
                // shown.
                if (TextUtils.isEmpty(moduleName)) {
                    Toast.makeText(AppContext.getInstance(), "版本错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (router.getUri().startsWith("rn://")) {

                    Intent intent = new Intent(context,MyReactActivity.class);
                    // The map extra is added only when present, so the receiving screen must allow
                    // it to be absent.
                    if(map!=null){
                        intent.putExtra("intentMaps", map);
                    }
                    intent.putExtra("intentUri",uriKey);
                    intent.putExtra("intentName",name);
                    ((Activity) context).startActivityForResult(intent, 1005);

                } else if (router.getUri().startsWith("h5://")) {
                    Properties properties = router.getProperties();
                    // The remote url is used only when properties exist and useRemoteUrl is set.
                    // wholeWebView then picks the variant without a native title bar.
                    if (properties != null && properties.getUseRemoteUrl()) {
                        if (properties.getWholeWebView()) {
                            WebViewActivity.actionStartUrlNoNativeTitle((Activity) context, properties.getRemoteUrl(), name);
                        } else {
                            WebViewActivity.actionStartUrl((Activity) context, properties.getRemoteUrl(), name);
                        }
                    } else {
                        // Otherwise the uriKey itself is passed as the url extra. Plain
                        // startActivity is used here, so any Context works in this branch.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        if (map != null) {
                            intent.putExtra(WebViewActivity.INTENT_MAPS, map);
                        }
                        intent.putExtra(WebViewActivity.INTENT_URL, uriKey);
                        intent.putExtra(WebViewActivity.INTENT_NAME, name);
                        context.startActivity(intent);
                    }
                } else if (!router.getUri().startsWith("h5://") && router.getUri().startsWith("nt://")) {

                    goToWhereNt(uriKey, context, map);
                }
            }

            @Override
            public void onFailure(String error) {
                // The lookup's error text is shown to the user as given.
                Toast.makeText(AppContext.getInstance(), error, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 进入Native的页面
     */
    public void goToWhereNt(String uriKey, Context context, HashMap map) {
        // Keys without a case fall through the switch and do nothing.
        switch (uriKey) {
            case "scan": {//二维码扫描

            }
            break;
            case "NTToAddFriend": {//跳添加人脉搜索页
            }
            break;
        }
    }

    /**
     * Unwraps nested ContextWrappers through getBaseContext until it finds an Activity or a
     * context that is not a wrapper. It returns null when no Activity is found, for example for
     * the application context.
     */
    private Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }
}
