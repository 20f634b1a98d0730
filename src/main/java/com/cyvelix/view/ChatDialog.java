package com.cyvelix.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框：标题、内容和左右两个按钮；按钮的监听为null时点击只关闭提示框
 */
public class ChatDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public ChatDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ChatDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ChatDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public ChatDialog setLeftButton(String text, final onClickListener listener) {
        builder.setNegativeButton(text, (d, which) -> onButtonClick(listener));
        return this;
    }

    public ChatDialog setRightButton(String text, final onClickListener listener) {
        builder.setPositiveButton(text, (d, which) -> onButtonClick(listener));
        return this;
    }

    private void onButtonClick(onClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface onClickListener {
        void onClick(ChatDialog dialog);
    }
}
