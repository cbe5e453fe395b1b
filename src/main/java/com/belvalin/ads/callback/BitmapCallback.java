package com.belvalin.ads.callback;

import android.graphics.Bitmap;

import com.belvalin.ads.listener.AdLoadCallback;

/**
 * A preload callback that wants the loaded bitmap itself: null when the load failed.
 */
public abstract class BitmapCallback implements AdLoadCallback {

    public abstract void onBitmapLoaded(Bitmap bitmap);

    @Override
    public void onFailure(String message) {
        onBitmapLoaded(null);
    }

    @Override
    public void onSuccess() {
    }
}
