/*
 * Enum singleton that starts an asynchronous voice download into the recorder folder and reports
 * back with the name it was given.
 */
package com.zaldarix.internet;

import android.content.Context;

import com.cyvelix.internet.FileAsyncTask;
import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.model.FilePath;

public enum DownLoadAPI {
    INSTANCE;

    /**
     * 把语音文件下载到 FilePath.SAVE_RECORDER + name，结束后在主线程回调 onResult(name)
     */
    public void startVoiceDownLoad(Context context, String url, final String name, final FileDownLoadCallBack callBack) {
        // The task's own result is discarded: the callback always receives name, the name the file
        // was saved under.
        new FileAsyncTask(result -> callBack.onResult(name), FilePath.SAVE_RECORDER).execute(url, name);
    }
}
