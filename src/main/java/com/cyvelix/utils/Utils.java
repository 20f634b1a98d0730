package com.cyvelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvavia.cyvelix.ImageChoiceActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static void showMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 布局中缺少某个id时的提示
     */
    public static void showIDToast(Context context, String layoutName, String idName, String viewType) {
        showMessageToast(context, "名为：" + layoutName + "的布局文件中不存在id为：" + idName + "的" + viewType + "控件!\n亲检查您的代码");
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkUable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 打开相册选择最多max张图片，选中的路径以 "select_result" 返回，请求码100
     */
    public static void choiceImage(Activity activity, int max) {
        Intent intent = new Intent(activity, ImageChoiceActivity.class);
        intent.putExtra(ImageChoiceActivity.MAX_COUNT, max);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 调用相机拍照，照片保存到file，请求码200
     */
    public static void capturePicture(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 200);
    }

    /**
     * 毫秒时间转为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getAllTimeSecond(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 聊天消息的时间，created 以秒为单位
     */
    public static String getDetailTime(long created) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(created * 1000));
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 聊天图片显示的最长边：屏幕宽度的2/5
     */
    public static int getImageMaxEdge(Context context) {
        return getDisplayWidth(context) * 2 / 5;
    }

    /**
     * 聊天图片显示的最短边：屏幕宽度的1/5
     */
    public static int getImageMinEdge(Context context) {
        return getDisplayWidth(context) / 5;
    }
}
