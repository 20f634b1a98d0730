// Stand-in: the renamed Universal Image Loader, a com.nostra13.universalimageloader.core.ImageLoader.
package com.support.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.support.imageloader.core.assist.FailReason;
import com.support.imageloader.core.listener.ImageLoadingListener;

public class KF5ImageLoader extends ImageLoader {
    private static KF5ImageLoader instance;

    public static synchronized KF5ImageLoader getInstance() {
        if (instance == null) {
            instance = new KF5ImageLoader();
        }
        return instance;
    }

    public void init(SupportImageLoaderConfiguration configuration) {
        super.init(configuration.configuration);
    }

    public void displayImage(String uri, ImageView imageView, final ImageLoadingListener listener) {
        super.displayImage(uri, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
