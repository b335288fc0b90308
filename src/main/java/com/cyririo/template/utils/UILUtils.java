package com.cyririo.template.utils;

import android.widget.ImageView;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Loads images through the Universal Image Loader that MyApplication initialises.
 */
public class UILUtils {
    /**
     * Post images: iconloading while loading, for an empty URI and on failure.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.iconloading)
            .showImageForEmptyUri(R.mipmap.iconloading)
            .showImageOnFail(R.mipmap.iconloading)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    /**
     * Avatars: default_avatar while loading, for an empty URI and on failure.
     */
    private static DisplayImageOptions avaOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_avatar)
            .showImageForEmptyUri(R.mipmap.default_avatar)
            .showImageOnFail(R.mipmap.default_avatar)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayavaImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, avaOptions);
    }

    public static void display(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
