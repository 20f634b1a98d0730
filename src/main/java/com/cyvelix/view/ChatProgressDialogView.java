/*
 * Wraps one ProgressDialog built for the given activity and exposes only its message, show,
 * dismiss and showing state; a touch outside the dialog never cancels it.
 */
package com.cyvelix.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 网络请求时的加载框
 */
public class ChatProgressDialogView {
    private final ProgressDialog dialog;

    public ChatProgressDialogView(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setText(String text) {
        dialog.setMessage(text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
