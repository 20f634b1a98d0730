package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(url, fileName) 把文件保存为 folder + fileName，结果在主线程交给listener，
 * errorStatus 0 表示成功，-1 表示失败
 */
public class FileAsyncTask extends AsyncTask<String, Void, MessageResult> {
    private final DataLoadListener listener;
    private final String folder;

    public FileAsyncTask(Context context, DataLoadListener listener) {
        this(listener, GlobalVariable.SAVE);
    }

    public FileAsyncTask(DataLoadListener listener, String folder) {
        this.listener = listener;
        this.folder = folder;
    }

    @Override
    protected MessageResult doInBackground(String... params) {
        File file = new File(folder + params[1]);
        File part = new File(folder + params[1] + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return new MessageResult(part.renameTo(file) ? 0 : -1);
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            return new MessageResult(-1);
        }
    }

    @Override
    protected void onPostExecute(MessageResult result) {
        if (listener != null) {
            listener.onLoadData(result);
        }
    }
}
