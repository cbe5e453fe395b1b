/*
 * Base for notifiers that need images, wrapping the shared image loader so callers get a single
 * completion callback. An empty URL is replaced by the bundled loading icon. A failed load is
 * reported as a completion carrying the fallback drawable decoded from resources. Listeners
 * therefore only need onLoadingComplete. Subclasses must set context before loading, because the
 * failure path decodes through it.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

abstract class PushImageLoader {
    /**
     * These display options are shared by every load started from this class and its subclasses.
     */
    public static final DisplayImageOptions displayOptions = ImageOptions.getDefaultOptions();
    static final int LOADING_ICON_RES = R.drawable.notify_news_loading;
    protected static final String LOADING_ICON_URI =
            "drawable://" + LOADING_ICON_RES;
    protected Context context;

    // On failure the listener still gets a bitmap, decoded from the fallback resource
    protected void loadImageWithFallback(
            String url,
            ImageSize imgSize,
            final int fallbackResId,
            final SimpleImageLoadingListener imageLoadListener) {
        // TextUtils.isEmpty is true for both null and "", so either case loads the loading icon
        // through the drawable scheme.
        if (TextUtils.isEmpty(url)) {
            url = LOADING_ICON_URI;
        }
        ImageLoader.getInstance()
                .loadImage(
                        url,
                        imgSize,
                        displayOptions,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(
                                    String imageUri, View view, Bitmap loadedImage) {
                                // A null listener is allowed: the load still runs and its result
                                // is discarded.
                                if (imageLoadListener != null) {
                                    imageLoadListener.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (imageLoadListener != null) {
                                    // A cancelled load is not forwarded, because only completion
                                    // and failure are overridden. The listener hears nothing in
                                    // that case.
                                    imageLoadListener.onLoadingComplete(
                                            imageUri,
                                            view,
                                            BitmapFactory.decodeResource(
                                                    context.getResources(), fallbackResId));
                                }
                            }
                        });
    }

    /**
     * Uses the loading icon both for an empty URL and as the fallback on failure.
     */
    protected void loadImage(String url, ImageSize imgSize, SimpleImageLoadingListener imageLoadListener) {
        loadImageWithFallback(url, imgSize, LOADING_ICON_RES, imageLoadListener);
    }
}
