/*
 * Bridges an external image-loader interface to Universal Image Loader's shared instance: each
 * request is handed to it, and the caller's callback receives the finished bitmap.
 */
package com.belvalin.image;

import android.graphics.Bitmap;
import android.view.View;

import com.brivotec.image.cache.ImageCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Adapts the brivotec ImageLoader to Universal Image Loader.
 */
public class ImageLoaderAdapter implements com.brivotec.image.cache.ImageLoader {
    @Override
    public void loadImage(final String url, final ImageCallback callback){
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(callback != null){
                    // Reports the url the caller asked for, not the imageUri UIL hands back;
                    // failed or cancelled loads never reach the callback.
                    callback.onImageLoaded(url, loadedImage);
                }
            }
        });
    }
}
