/*
 * Adapts the Universal Image Loader library to the picker's ImageLoader2 interface. load tags the
 * ImageView with the URL. Each listener callback then changes the view only while its tag still
 * equals the URI being delivered, so a view that has since been given another URL keeps its newer
 * image. fetchBitmap reads only the in-memory cache and never starts a download. The single
 * instance and its display options are reused for every call.
 */
package com.belvalin.media;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivotec.gallerypicker.callback.ImageLoader2;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class UniversalImageLoader implements ImageLoader2 {

    private static final UniversalImageLoader instance = new UniversalImageLoader();

    private UniversalImageLoader() {

    }

    public static UniversalImageLoader getInstance() {
        return instance;
    }

    /**
     * RGB_565 stores 2 bytes per pixel, half of ARGB_8888. Images are cached in memory only, never
     * on disk, and the same drawable is shown while loading and after a failure.
     */
    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .showImageOnLoading(R.drawable.imageloading_color_1)
            .showImageOnFail(R.drawable.imageloading_color_1)
            .resetViewBeforeLoading(true).build();

    @Override
    public void load(final String url, final ImageView imageView) {
        // The tag is what isTagMatch compares against. A later load on the same view replaces it,
        // and that turns off updates from the earlier request.
        imageView.setTag(url);
        // loadImage does not bind to a view, so the listener below must set the placeholder,
        // failure drawable and bitmap itself.
        ImageLoader.getInstance().loadImage(url, displayOptions, new ImageLoadingListener() {
            // A null or empty URI never matches, so such deliveries leave the view unchanged.
            private boolean isTagMatch(String imageUri) {
                return !TextUtils.isEmpty(imageUri) && imageUri.equals(imageView.getTag());
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (isTagMatch(imageUri)) {
                    imageView.setImageDrawable(displayOptions.getImageOnLoading(imageView.getResources()));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (isTagMatch(imageUri)) {
                    if (isTagMatch(imageUri)) {
                        imageView.setImageDrawable(displayOptions.getImageOnFail(imageView.getResources()));
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (isTagMatch(imageUri)) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public Bitmap fetchBitmap(String url, ImageView view) {
        // One URI can have several cached bitmaps at different sizes. The first one is returned,
        // or null when none is cached. The view argument plays no part in the lookup.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }
}
