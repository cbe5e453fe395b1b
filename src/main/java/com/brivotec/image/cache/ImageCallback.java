/*
 * Notified with a URL and its loaded bitmap.
 */
package com.brivotec.image.cache;

import android.graphics.Bitmap;

/**
 * 图片加载回调.
 */
public interface ImageCallback {
    void onImageLoaded(String url, Bitmap bitmap);
}
