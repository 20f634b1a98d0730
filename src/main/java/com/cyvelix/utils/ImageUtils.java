package com.cyvelix.utils;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtils {
    /**
     * 按图片的宽高比设置控件大小：长边不超过maxEdge，短边不小于minEdge
     */
    public static void setImageSize(String path, ImageView imageView, int maxEdge, int minEdge) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(1f, (float) maxEdge / Math.max(width, height));
        scale = Math.max(scale, (float) minEdge / Math.min(width, height));
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = Math.min(maxEdge, Math.round(width * scale));
        params.height = Math.min(maxEdge, Math.round(height * scale));
        imageView.setLayoutParams(params);
    }
}
