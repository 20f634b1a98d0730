package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteArrayUtil {
    /**
     * 压缩后图片的最长边
     */
    private static final int MAX_EDGE = 1280;

    /**
     * 把较大的图片缩小后另存为临时JPEG文件，失败时返回null
     */
    public static File needFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_EDGE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("kf5_", "_" + new File(path).getName());
            cacheBitmapToSDCard(bitmap, "jpg", file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 按type（png或其他格式按jpg）把图片写入file
     */
    public static void cacheBitmapToSDCard(Bitmap bitmap, String type, File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }
}
