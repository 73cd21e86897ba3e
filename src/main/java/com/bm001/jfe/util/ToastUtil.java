/*
 * Shows a short toast but skips null or empty text; whitespace-only text is still shown.
 */
package com.bm001.jfe.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 没有文字时不提示（Toast不接受空文字）
     */
    public static void showShort(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
