package com.cyvelix.model;

import android.os.Environment;

public class GlobalVariable {
    /**
     * 聊天中下载的文件保存目录，以 "/" 结尾
     */
    public static final String SAVE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kf5/download/";
}
