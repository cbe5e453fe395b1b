package com.belvalin.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.ads.callback.BitmapCallback;
import com.belvalin.ads.listener.AdLoadCallback;
import com.belvalin.app.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Fetches ad and page images ahead of time into the image loader's disk cache, so they show at
 * once later. Nothing is kept in memory: a BitmapCallback owns the bitmap it gets.
 */
public final class AdPreloader {

    private static final AdPreloader INSTANCE = new AdPreloader();

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    private AdPreloader() {
    }

    public static AdPreloader getInstance() {
        return INSTANCE;
    }

    /**
     * True when the url's file is already in the disk cache.
     */
    public boolean isLoaded(String url) {
        File file = ImageLoaderHelper.getInstance().getDiskCachedFile(url);
        return file != null && file.exists();
    }

    /**
     * The callback may be null. A BitmapCallback also gets the bitmap.
     */
    public void preload(String url, final AdLoadCallback callback) {
        ImageLoaderHelper.getInstance().loadWithOptions(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess();
                if (callback instanceof BitmapCallback) {
                    ((BitmapCallback) callback).onBitmapLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onFailure(failReason != null ? String.valueOf(failReason.getType()) : "");
                }
            }
        });
    }
}
