/*
 * Activity base class that keeps one loading dialog per activity: the first showLoadingDialog
 * builds it, later calls re-show the same instance, and dismissLoadingDialog hides it without
 * discarding it.
 */
package com.bm001.jfe.base;

import android.app.Activity;
import android.app.Dialog;

import com.bm001.jfe.ui.dialog.WeiboDialogUtils;

/**
 * Activity基类：加载框
 */
public class BaseActivity extends Activity {

    private Dialog loadingDialog;

    public void showLoadingDialog() {
        // No show() is needed on first use because createLoadingDialog already shows the dialog it
        // returns.
        if (loadingDialog == null) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        } else {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
