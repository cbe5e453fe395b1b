/*
 * Wraps a cached bitmap with the time of its last read; getBitmap refreshes that time and
 * isExpired compares the idle milliseconds against a limit.
 */
package com.belvalin.cache;

import android.graphics.Bitmap;

public class CacheEntry {
    Bitmap bitmap;

    private long lastAccess = System.currentTimeMillis();

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        lastAccess = System.currentTimeMillis();
        return bitmap;
    }

    boolean isExpired(int maxAge) {
        return System.currentTimeMillis() - lastAccess > maxAge;
    }
}
