package com.belvalin.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.belvalin.cache.LruBitmapCache;

/**
 * Decoded bitmaps kept in memory by key (an image url, or an item url for covers), shown while the
 * image loader still fetches the full image. It holds at most an eighth of the heap and drops the
 * least recently used bitmaps first.
 */
public final class BitmapCache implements ImageLoader.ImageCache {

    private static final BitmapCache instance = new BitmapCache();

    /**
     * Entries idle for five minutes may go early when LruBitmapCache.trimByFraction runs.
     */
    private final LruBitmapCache cache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8), 5 * 60 * 1000);

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * Null when nothing is stored under the key.
     */
    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    /**
     * A null key or bitmap is ignored.
     */
    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
