package com.belvalin.support.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The SDK's image cache when the app sets none: bitmaps by url in memory, up to an eighth of the
 * process's heap.
 */
public final class DefaultImageCache implements ImageLoader.ImageCache {

    private static final DefaultImageCache INSTANCE = new DefaultImageCache();

    private final LruCache<String, Bitmap> cache;

    private DefaultImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static DefaultImageCache getInstance() {
        return INSTANCE;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return url != null ? cache.get(url) : null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
