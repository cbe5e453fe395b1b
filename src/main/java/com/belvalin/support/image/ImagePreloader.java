package com.belvalin.support.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.belvalin.beans.NewsItem;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.util.List;

/**
 * Warms an image cache with the first image of the leading items of a list, decoded from what the
 * image loader already holds on disk. Nothing is fetched from the network, so it is cheap enough
 * to run on the background thread before a list is delivered.
 */
public final class ImagePreloader {

    private ImagePreloader() {
    }

    /**
     * Looks at the first count items only. Images already in the cache, or not on disk yet, are
     * skipped; the cache key is the image url.
     */
    public static void preload(List<NewsItem> items, ImageLoader.ImageCache cache, int count) {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (items == null || cache == null || !imageLoader.isInited()) {
            return;
        }
        DiskCache diskCache = imageLoader.getDiskCache();
        int size = Math.min(count, items.size());
        for (int i = 0; i < size; i++) {
            NewsItem item = items.get(i);
            if (item == null || item.images == null || item.images.isEmpty()) {
                continue;
            }
            String url = item.images.get(0).url;
            if (TextUtils.isEmpty(url) || cache.getBitmap(url) != null) {
                continue;
            }
            File file = diskCache.get(url);
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    cache.putBitmap(url, bitmap);
                }
            }
        }
    }
}
