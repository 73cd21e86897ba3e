/*
 * Builds a loading dialog in code: a vertical, centred layout with a spinner above a text line,
 * padded by 24 dp converted to pixels.
 */
package com.bm001.jfe.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框
 */
public class WeiboDialogUtils {

    /**
     * 创建并显示带文字的加载框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Example: at density 2.0 the padding is 48 pixels; the int cast drops any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tipText = new TextView(context);
        tipText.setText(msg);
        layout.addView(tipText);

        Dialog loadingDialog = new Dialog(context);
        loadingDialog.setContentView(layout);
        // Outside touches do not close it, but the back key still can, since cancelable stays at
        // its default; the dialog is already showing when returned.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }
}
