/*
 * Clips the image to a rounded rectangle covering the whole view, then lets ImageView draw into
 * that clip.
 */
package com.cyvelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片：图片按圆角矩形裁剪
 */
public class MaskImage extends ImageView {
    private final Path path = new Path();
    private final float radius;

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 8 density-independent pixels in pixels, e.g. 16 at density 2.0, and
        // it is fixed at construction.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
