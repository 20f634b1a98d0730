package com.cyvelix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项列表，每项有自己的颜色和点击监听
 */
public class ActionSheetDialog {
    private final Activity activity;
    private final List<CharSequence> items = new ArrayList<CharSequence>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public ActionSheetDialog(Activity activity) {
        this.activity = activity;
    }

    public ActionSheetDialog builder() {
        items.clear();
        listeners.clear();
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        SpannableString item = new SpannableString(text);
        item.setSpan(new ForegroundColorSpan(color.getColor()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        items.add(item);
        listeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items.toArray(new CharSequence[0]), (d, which) -> listeners.get(which).onClick(which))
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
