/*
 * Base activity that reads a shared UI config once in onCreate and gives subclasses a loading
 * indicator, toasts, one- and two-button dialogs and a styled top bar. Each helper first checks
 * whether the config supplies its own handler (a loading callback or a user-defined dialog) and
 * passes the work to it. Otherwise it falls back to the built-in ChatProgressDialogView or
 * ChatDialog. showDialog and closeDialog work as a pair because both go to the same loading
 * callback or the same cached view.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.DialogBtnClickCallBack;
import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;

public class BaseActivity extends Activity {
    protected Activity activity;
    protected static final String TAG = "KF5";
    protected KF5ActivityUiConfig kf5ActivityUiConfig;
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The config is fetched once per activity. If it is null, every helper uses the built-in
        // views and the current theme is kept.
        kf5ActivityUiConfig = CYVELIXActivityUIManager.getKf5ActivityUiConfig();
        if (kf5ActivityUiConfig != null) {
            // This callback is cached so that showDialog and closeDialog reach the same handler
            // for the activity's whole life.
            httpRequestLoadingDialogCallBack = kf5ActivityUiConfig.getHttpRequestLoadingDialogCallBack();
            // Only a positive theme id is applied, so 0 leaves the theme unchanged.
            if (kf5ActivityUiConfig.getThemeId() > 0) {
                setTheme(kf5ActivityUiConfig.getThemeId());
            }
        }
    }

    private ChatProgressDialogView dialogView;

    protected void showDialog(String content) {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestStart(activity, content);
        } else {
            // The view is created lazily and reused, so repeated calls never stack several
            // progress windows.
            if (dialogView == null)
                dialogView = new ChatProgressDialogView(activity);

            // A call made while the view is already showing is ignored, including its new text, so
            // the first message stays on screen.
            if (!dialogView.isShowing()) {
                dialogView.setText(content);
                dialogView.show();
            }
        }
    }

    protected void closeDialog() {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestFinish(activity);
        } else {
            // If showDialog never ran, there is nothing to dismiss. When a callback is set,
            // however, onHttpRequestFinish is sent even if no start was reported.
            if (dialogView != null)
                dialogView.dismiss();
        }
    }

    protected void showToast(String contet) {
        Toast.makeText(activity, contet, Toast.LENGTH_SHORT).show();
    }

    /**
     * With a user-defined dialog, the fixed "取消" label goes in as the negative text and btnText as
     * the positive one, and a positive click fires onRightBtnClick. The built-in fallback puts
     * btnText on the left button and fires onLeftBtnClick instead. Callers must therefore handle
     * both callbacks.
     */
    protected void showDialogWithOneBtn(String title, String content, String btnText, final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null) {
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title, content,
                    "取消", btnText, new DialogBtnClickCallBack() {
                        @Override
                        public void onPositiveBtnClick() {
                            if (onDialogBtnClickCallBack != null) {
                                onDialogBtnClickCallBack.onRightBtnClick();
                            }
                        }

                        @Override
                        public void onNegativeBtnClick() {
                            if (onDialogBtnClickCallBack != null) {
                                onDialogBtnClickCallBack.onLeftBtnClick();
                            }
                        }
                    });
        } else {

            new ChatDialog(activity).setTitle(title).setMessage(content).setLeftButton(btnText, new ChatDialog.onClickListener() {
                @Override
                public void onClick(ChatDialog chatDialog) {
                    chatDialog.dismiss();
                    if (onDialogBtnClickCallBack != null) {
                        onDialogBtnClickCallBack.onLeftBtnClick();
                    }
                }
            }).show();
        }
    }

    /**
     * In both paths the left or negative button maps to onLeftBtnClick and the right or positive
     * button maps to onRightBtnClick.
     */
    protected void showDialogWithTwoBtn(String title, String content, String leftBtnText, String rightBtnText, final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null) {
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title, content,
                    leftBtnText, rightBtnText, new DialogBtnClickCallBack() {
                        @Override
                        public void onPositiveBtnClick() {
                            if (onDialogBtnClickCallBack != null) {
                                onDialogBtnClickCallBack.onRightBtnClick();
                            }
                        }

                        @Override
                        public void onNegativeBtnClick() {
                            if (onDialogBtnClickCallBack != null) {
                                onDialogBtnClickCallBack.onLeftBtnClick();
                            }
                        }
                    });
        } else {

            new ChatDialog(activity).setTitle(title).setMessage(content).setLeftButton(leftBtnText, new ChatDialog.onClickListener() {
                @Override
                public void onClick(ChatDialog chatDialog) {
                    // The dialog is dismissed before the callback runs, so a callback that opens a
                    // new dialog does not end up under this one.
                    chatDialog.dismiss();
                    if (onDialogBtnClickCallBack != null)
                        onDialogBtnClickCallBack.onLeftBtnClick();
                }
            }).setRightButton(rightBtnText, new ChatDialog.onClickListener() {
                @Override
                public void onClick(ChatDialog chatDialog) {
                    chatDialog.dismiss();
                    if (onDialogBtnClickCallBack != null)
                        onDialogBtnClickCallBack.onRightBtnClick();
                }
            }).show();
        }
    }

    /**
     * 标题栏的界面参数配置：背景、高度（topLayout的父布局为LinearLayout）、标题字号和颜色、返回图片，
     * 只应用与默认值不同的设置
     */
    protected void setTopBarInitialData(RelativeLayout topLayout, TextView tvTitle, ImageView backImg) {
        try {
            if (kf5ActivityUiConfig != null) {
                // Each setting is applied only when it differs from its default marker. The marker
                // values are TITLEBAR_BG for the background, 22 for text size, -1 for color, 0 for
                // the image, and a height of 0 or less.
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                int height = kf5ActivityUiConfig.getTopBarHeight();
                if (height > 0) {
                    // topLayout's parent is a LinearLayout.
                    topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                }
                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    // setTextSize(float) treats the value as sp, so a size of 18 means 18sp.
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                if (kf5ActivityUiConfig.getBackImgSource() != 0) {
                    backImg.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed. Any settings applied before the failure stay
            // in place, and the screen still opens.
            e.printStackTrace();
        }
    }

    /**
     * 弹出框的点击事件
     */
    public interface OnDialogBtnClickCallBack {


        /**
         * Called for the left button in the built-in dialogs and for the negative button in a
         * user-defined dialog.
         */
        void onLeftBtnClick();

        /**
         * Called for the right button in the built-in dialogs and for the positive button in a
         * user-defined dialog, including the one-button case.
         */
        void onRightBtnClick();

    }


}
