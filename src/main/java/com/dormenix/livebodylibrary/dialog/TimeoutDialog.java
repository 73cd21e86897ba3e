/*
 * Dialog fragment showing the timeout message with one confirm button; the host registers an
 * OnConfirmListener, which is called when that button is pressed.
 */
package com.dormenix.livebodylibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dormenix.livebodylibrary.R;

/**
 * 检测超时提示
 */
public class TimeoutDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The listener lives only in this instance, not in saved state, so after the fragment is
     * recreated it stays null until set again.
     */
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dormenix_timeout)
                .setPositiveButton(R.string.dormenix_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, a click only closes the dialog, since AlertDialog
                        // dismisses itself after a button press.
                        if (onConfirmListener != null) {
                            onConfirmListener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
