/*
 * Computes the chat folders from the external storage root once, when the class is first loaded.
 * The paths are not recomputed later.
 */
package com.zaldarix.model;

import android.os.Environment;

/**
 * 聊天文件的本地目录，以 "/" 结尾
 */
public class FilePath {
    /**
     * SAVE_RECORDER and IMAGES_PATH are subfolders of this root; nothing here creates the
     * directories.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kf5/";
    public static final String SAVE_RECORDER = ROOT + "recorder/";
    public static final String IMAGES_PATH = ROOT + "images/";
}
