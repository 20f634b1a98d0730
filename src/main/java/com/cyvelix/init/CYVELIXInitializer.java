/*
 * Sets up the SDK: resource ids are resolved first, then the global Universal Image Loader
 * singleton is configured with those drawables as placeholders.
 */
package com.cyvelix.init;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CYVELIXInitializer {
    /**
     * 初始化SDK的资源id和图片加载框架
     *
     * @param context
     */
    public static void initialize(Context context) {
        // This must run before the options below, because their placeholder drawables are looked
        // up through ResourceIDFinder.
        ResourceIDFinder.init(context);
        // Empty URIs and images still loading share one placeholder. Images are cached in memory
        // and on disk and decoded as RGB_565, which uses two bytes per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceIDFinder.getResDrawableID("kf5_image_loading"))
                .showImageOnFail(ResourceIDFinder.getResDrawableID("kf5_image_loading_failed"))
                .showImageOnLoading(ResourceIDFinder.getResDrawableID("kf5_image_loading"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes and at 30 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(10 * 1024 * 1024)
                .diskCacheFileCount(30)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
