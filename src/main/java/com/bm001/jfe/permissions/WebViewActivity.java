/*
 * Hosts a bridge-enabled web view that shows either a remote address passed in the intent or a
 * routed page whose local file must be fetched first. In onCreate the remote path loads at once.
 * The routed path shows a loading dialog and asks the router center for the file; on success it
 * posts DOWNLOAD_DONE to MyHandler, which then calls initWebView. initWebView wires the page
 * client, progress display and every bridge handler from the config mapping, appends intent extras
 * through getWithValueUrl, and loads the page. Back navigation walks web history before finishing,
 * and onDestroy tears the view down and unregisters the receiver that pushes refresh events into
 * the page.
 */
package com.bm001.jfe.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm001.jfe.R;
import com.bm001.jfe.base.BaseActivity;
import com.bm001.jfe.base.Constant;
import com.bm001.jfe.controller.bridges.ConfigAllBridge;
import com.bm001.jfe.controller.bridges.DefaultBridge;
import com.bm001.jfe.controller.bridges.Token4WebView;
import com.bm001.jfe.controller.x5webview.BridgeHandler;
import com.bm001.jfe.controller.x5webview.CallBackFunction;
import com.bm001.jfe.controller.x5webview.TbsBridgeWebView;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.Center;
import com.bm001.jfe.network.routercenter.DownloadManager;
import com.bm001.jfe.ui.dialog.WeiboDialogUtils;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.BundleUtil;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.NativeCallH5RnUtil;
import com.bm001.jfe.util.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewActivity extends BaseActivity {
    /**
     * Script injected after a routed page loads. It defines a hidden-iframe loader that sends JSON
     * {functionName, arguments} as a prefixed pseudo-address. On each hash change it reports a
     * pageShow event whose screen name is the {0} placeholder joined to the path. It also reports
     * body clicks whose target has a data-event-id attribute, passing the rest of the dataset.
     */
    private static final String umengEventJs = "window.loadURL=function(a){var b;b=document.createElement('iframe'),b.setAttribute('src',a),b.setAttribute('style','display:none;'),b.setAttribute('height','0px'),b.setAttribute('width','0px'),b.setAttribute('frameborder','0'),document.body.appendChild(b),b.parentNode.removeChild(b),b=null},window.exec=function(a,b){var c={functionName:a,arguments:b},d=JSON.stringify(c),e='umeng:'+d;window.loadURL(e)},window.onEventWithParameters=function(a,b){window.exec('onEventWithParameters',[a,b])},window.umengEvent=function(){document.addEventListener&&document.addEventListener('DOMContentLoaded',function(){document.removeEventListener('DOMContentLoaded',arguments.callee,!1),'onhashchange'in window&&window.addEventListener('hashchange',function(){var b={0} + ':' + window.location.pathname;window.onEventWithParameters('pageShow',{screenName:b})}),document.body.onclick=function(a){var d,b=a.target,c=b.dataset;c&&(d=c.eventId,d&&(delete c.eventId,window.onEventWithParameters(d,c)))}},!1)},window.umengEvent();";

    @BindView(R.id.button_exit)
    TextView buttonExit;
    @BindView(R.id.button_backward)
    TextView backButton;
    @BindView(R.id.text_title)
    TextView navigationTitleView;
    private String intentUri; //传入跳转的路由key
    private TbsBridgeWebView mWebView;
    private ProgressBar progressBar;
    private boolean isRemoteUrl= false;//判断是否是 放在本地res下文件夹 or 远程url
    /**
     * When true, the native title bar is hidden and a loading dialog replaces the progress bar;
     * set from IS_WHOLE_WEBVIEW.
     */
    private boolean isWholeWebView = false;
    /**
     * Created lazily while a full-screen page loads and reset to null at 100 percent, so a load
     * never stacks a second dialog.
     */
    private Dialog pageLoadingDialog;
    private RelativeLayout relativeLayout;
    @BindView(R.id.container_web)
    public RelativeLayout container_web;
    private LinearLayout rightContainer;
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_NAME = "intentName";
    public static final String INTENT_MAPS = "intentMaps";
    public static final String IS_REMOTE_URL = "isRemoteUrl";
    public static final String REMOTE_URL = "remoteUrl";
    public static final String REMOTE_NAME = "remoteName";
    public static final String IS_WHOLE_WEBVIEW = "iswholewebview";
    /**
     * Default address, replaced by the REMOTE_URL extra or by the router's local file path before
     * initWebView reads it.
     */
    private String loadFileUrl = "https://www.webapp.example";
    /**
     * Receives DOWNLOAD_DONE from the router callback so initWebView runs on the thread that
     * created the activity.
     */
    private Handler handler = new MyHandler(this);
    public static final int DOWNLOAD_DONE = 1;
    /**
     * Title text; overwritten from REMOTE_NAME or INTENT_NAME, and becomes null if that extra is
     * absent.
     */
    private String intentName = "斑马";
    public static final String BROADCAST_NATIVE_CALL_H5 = "com.bm001.arena.broadcast.NATIVE_CALL_H5";
    /**
     * Created only on the routed path and stays null for remote pages, which lets onDestroy skip
     * unregistering.
     */
    private NativeCallH5Receiver nativeCallH5Receiver;


    /**
     * Only DOWNLOAD_DONE is acted on; other codes, and messages arriving after the activity is
     * gone, are ignored.
     */
    private static class MyHandler extends Handler {
        //持有弱引用WeakReference<Activity>，GC回收时会被回收掉.
        private WeakReference<WebViewActivity> weakOuter;

        public MyHandler(WebViewActivity activity) {
            weakOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WebViewActivity activity = weakOuter.get();
            if (activity != null) {
                switch (msg.what) {
                    case DOWNLOAD_DONE:
                        activity.initWebView();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bule), true);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        mWebView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webProgressBar);
        // Both flags default to false, so an intent without extras takes the routed path with the
        // title bar shown.
        isRemoteUrl = getIntent().getBooleanExtra(IS_REMOTE_URL, false);
        isWholeWebView = getIntent().getBooleanExtra(IS_WHOLE_WEBVIEW, false);
        // Remote pages load immediately; routed pages must wait for the router download before
        // initWebView may run.
        if (isRemoteUrl) {
            loadFileUrl = getIntent().getStringExtra(REMOTE_URL);
            intentName = getIntent().getStringExtra(REMOTE_NAME);
            initWebView();
        } else {
            // The same map is read again in getWithValueUrl when the query string is built.
            Map<String, String> maps = (Map) getIntent().getSerializableExtra(INTENT_MAPS);
            BundleUtil.getBundleByMap((HashMap<String, String>) maps);
            intentUri = getIntent().getStringExtra(INTENT_URL);
            intentName = getIntent().getStringExtra(INTENT_NAME);
            showLoadingDialog();
            // Both callbacks dismiss the dialog first. Success stores the local path and hands off
            // through the handler instead of calling initWebView directly.
            Center.getInstance().getRouterLocalFile(intentUri,new DownloadManager.DownloadRouterCallBack() {
                @Override
                public void onSuccess(Router router) {
                    dismissLoadingDialog();
                    loadFileUrl = router.getLocal_remote_file();
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DONE;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(String err) {
                    dismissLoadingDialog();
                    // On failure only a toast appears; initWebView is not called, so the page
                    // stays empty.
                    Toast.makeText(AppContext.getInstance(), err, Toast.LENGTH_SHORT).show();
                }
            });
            initBroadcastReceiver();
        }
        //设置元素
        initNavigationViewObject();

    }

    /**
     * The null check means repeated calls register a single receiver.
     */
    private void initBroadcastReceiver() {
        if (nativeCallH5Receiver == null) {
            nativeCallH5Receiver = new NativeCallH5Receiver();
            registerReceiver(nativeCallH5Receiver, new IntentFilter(BROADCAST_NATIVE_CALL_H5));
        }
    }

    /**
     * Configures the view and starts loading. It reads loadFileUrl, so it must run after that
     * field holds its final value; it does nothing if the view is null.
     */
    private void initWebView() {
        if (null != mWebView) {
            mWebView.setWebViewClient(new MyWebViewClient(mWebView));
            //5.0及以上混合内容兼容模式：不加载 http 脚本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);  //(重要) web 存储机制 ，  window.localStorage
            mWebView.setDrawingCacheEnabled(true);
            // Page messages that match no registered handler go to DefaultBridge.
            mWebView.setDefaultHandler(new DefaultBridge(mWebView));
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    dealProgressWithTitle(newProgress,view);
                    // On routed pages at 100 percent, {0} is replaced by the quoted INTENT_URL
                    // extra. For example, route key abc becomes 'abc', so the script builds 'abc'
                    // + ':' + path.
                    if (newProgress == 100) {
                        if (!isRemoteUrl) {
                            String intentUrl = getIntent().getStringExtra(INTENT_URL);
                            //调用js代码，数据埋点，对应js配置在umengEventJs字符串中
                            if (mWebView != null) {
                                mWebView.evaluateJavascript(umengEventJs.replaceAll("\\{0\\}", "'" + intentUrl + "'"), new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        }
                    }
                }
            });
            //开放 client token 接口
            mWebView.addJavascriptInterface(new Token4WebView(), "token");
            // Registers every JS API from ConfigAllBridge before the page load starts.
            registerHandler();
            if (TextUtils.isEmpty(loadFileUrl)) { //没有可加载的文件路径时关闭页面
                finish();
            } else {
                String url = getWithValueUrl(loadFileUrl);
                if (isRemoteUrl && loadFileUrl.contains("http")) {//远程连接
                    mWebView.loadUrl(url);
                } else { //本地url
                    mWebView.loadUrl("file://" + url);
                }
            }
        }
    }

    /**
     * At 100 percent the dialog is dismissed or the bar hidden. Below 100, the dialog is created
     * once, or the bar is made visible again and set to the new value.
     */
    private void dealProgressWithTitle(int newProgress,WebView view){
        if (newProgress == 100) {
            if(isWholeWebView) {//全webview
                if (pageLoadingDialog != null) {
                    pageLoadingDialog.dismiss();
                    pageLoadingDialog = null;
                }
            } else {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            }
        } else {
            if(isWholeWebView) {//全webview
                if (pageLoadingDialog == null) {
                    pageLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
                }
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
        }
    }

    /**
     * Merges the INTENT_MAPS extra with every non-null value in the bundle extra; bundle values
     * win on clashes. A CHILD_ROUTE entry becomes a #/ fragment placed before the query, so a.html
     * with child x and k=v gives a.html#/x?k=v. If CHILD_ROUTE is the only entry, the result ends
     * in a bare ?. An empty merge or any exception returns url unchanged.
     */
    public String getWithValueUrl(@NonNull String url) {
        try {
            Map<String, String> maps = (HashMap) getIntent().getSerializableExtra(INTENT_MAPS);
            if (maps == null) {
                maps = new HashMap();
            }
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    Object obj = bundle.get(next);
                    if (obj != null) {
                        maps.put(next, obj.toString());
                    }
                }
            }
            if (!maps.isEmpty()) {
                StringBuilder sb = new StringBuilder(url);
                if (maps.get(Constant.CHILD_ROUTE) != null) {
                    String child = maps.get(Constant.CHILD_ROUTE);
                    sb.append("#/");
                    sb.append(child);
                    maps.remove(Constant.CHILD_ROUTE);
                }
                // The separator test looks at the original url, not at the fragment just appended.
                if (url.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                int index = 0;
                for (Map.Entry<String, String> entry : maps.entrySet()) {
                    if (index > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey());
                    sb.append("=");
                    // Only values are percent-encoded; keys go in as given, in HashMap iteration
                    // order.
                    sb.append(Uri.encode(entry.getValue()));
                    index++;
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.d("类型转换出错！");
        }
        return url;
    }

    /**
     * Builds each handler reflectively through a (TbsBridgeWebView, String) constructor, passes
     * the route name, and registers it under that name. A class that cannot be built this way is
     * skipped after its stack trace prints, and the other routes still register.
     */
    private void registerHandler() {
        ConfigAllBridge configAllBridge = new ConfigAllBridge();
        Map<String, Class<? extends BridgeHandler>> jsApiMapping = configAllBridge.getJsApiMapping();
        Set<Map.Entry<String, Class<? extends BridgeHandler>>> entrySet = jsApiMapping.entrySet();
        for (Map.Entry<String, Class<? extends BridgeHandler>> entry : entrySet) {
            final String routeName = entry.getKey();
            Class clz = entry.getValue();
            try {
                Constructor constructor = clz.getConstructor(TbsBridgeWebView.class, String.class);
                BridgeHandler c = (BridgeHandler) constructor.newInstance(mWebView, routeName);
                mWebView.registerHandler(routeName, c);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the page can go back, the event is consumed. Otherwise the activity finishes, and the
        // key still passes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
            if (mWebView.canGoBack()) {
                mWebView.goBack(); //后退
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (pageLoadingDialog != null) {
            pageLoadingDialog.dismiss();
        }
        // The view is stopped, blanked and detached from its parent before destroy. A destroy
        // error is logged so teardown continues.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            parent.removeView(mWebView);
            try {
                mWebView.destroy();
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
            mWebView = null;
        }
        super.onDestroy();
        // Unregistered after super.onDestroy, and only when the routed path registered it.
        if (nativeCallH5Receiver != null) {
            unregisterReceiver(nativeCallH5Receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * activity向webview进行交互
     */
    private class NativeCallH5Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // A toast of the name extra is shown for every broadcast, before the action is
            // checked.
            ToastUtil.showShort(context, intent.getStringExtra("name"));
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(BROADCAST_NATIVE_CALL_H5)) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("eventName", "refresh");
                    dataMap.put("eventData", "data");
                    // Sends a refresh event through nativeCallH5 and shows the page's reply as a
                    // toast.
                    NativeCallH5RnUtil.nativeCallH5(mWebView, "nativeCallH5", dataMap, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Toast.makeText(mWebView.getContext(), data, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the bound title and back views, so ButterKnife binding must already be done. In
     * full-screen mode the whole title bar layout is hidden.
     */
    protected void initNavigationViewObject() {
        navigationTitleView.setText(intentName);
        backButton.setVisibility(View.VISIBLE); //返回键显示
        rightContainer = findViewById(R.id.right_container);
        relativeLayout = findViewById(R.id.layout_titlebar);
        if(isWholeWebView) {
            relativeLayout.setVisibility(View.GONE);
        }
        // Mirrors onBackPressed: web history first, then finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens a remote page with the native title bar shown.
     */
    public static void actionStartUrl(Activity context, String url, String activityTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(IS_REMOTE_URL, true);
        intent.putExtra(REMOTE_URL, url);//远程url
        intent.putExtra(REMOTE_NAME, activityTitle);
        context.startActivity(intent);
    }

    /**
     * Like actionStartUrl, but hides the native title bar and shows a loading dialog while the
     * page loads.
     */
    public static void actionStartUrlNoNativeTitle(Activity context, String url, String activityTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(IS_REMOTE_URL, true);
        intent.putExtra(REMOTE_URL, url);//远程url
        intent.putExtra(REMOTE_NAME, activityTitle);
        intent.putExtra(IS_WHOLE_WEBVIEW, true); //全webview加载
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
    /**
     * 支持全屏布局，全屏视频监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener scans the decor view on each layout, and removeChild detaches it once a
        // text matching the page title is found.
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View decorView = getWindow().getDecorView();
                if (decorView instanceof ViewGroup) {
                    removeChild((ViewGroup) decorView, this);
                }
            }
        };

        // Portrait only clears any side padding on the container. Each landscape change adds a
        // fresh listener.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (container_web.getPaddingRight() > 0 || container_web.getPaddingLeft() > 0) {
                container_web.setPadding(0, 0, 0, 0);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            getWindow().getDecorView().addOnLayoutChangeListener(listener);
        }
    }

    /**
     * Walks the view tree depth first. When a TextView's text equals the web view's current title,
     * every child of its parent except the first becomes invisible and the listener is removed. A
     * TextView reading 缓存 is hidden too.
     */
    private void removeChild(ViewGroup viewGroup, View.OnLayoutChangeListener listener) {
        String currentTitle = mWebView.getTitle();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                removeChild((ViewGroup) view, listener);
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null) {
                    String viewText = text.toString();
                    if (viewText.equals(currentTitle)) {

                        ViewGroup parent = (ViewGroup) view.getParent();
                        int size = parent.getChildCount();
                        for (int j = 0; j < size; j++) {
                            // Index 0 stays visible; with three children, children 1 and 2 become
                            // invisible.
                            if (j == 0) {
                                continue;
                            }
                            parent.getChildAt(j).setVisibility(View.INVISIBLE);
                        }
                        getWindow().getDecorView().removeOnLayoutChangeListener(listener);
                    }

                    if (viewText.equals("缓存")) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

}
