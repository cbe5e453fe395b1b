package com.belvalin.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.BelvaLinSdk;
import com.belvalin.image.BitmapCache;
import com.belvalin.image.ImageCacheKeys;
import com.belvalin.R;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;

/**
 * Singleton over Universal Image Loader. It tags each view with its URL so late results skip views
 * that now show another URL, and it defers calls made before the loader is initialised.
 */
public class ImageLoaderHelper implements IZoomMediaLoader {

    private static ImageLoaderHelper instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by displayWithListener and loadImage and never reset, so the 20 deferrals are for
     * the whole process, not for each call. Once 20 have been spent, later calls go straight to
     * initModules.
     */
    private int retryCount = 0;

    private ImageLoaderHelper() {
    }

    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instance == null) {
                    instance = new ImageLoaderHelper();
                }
            }
        }
        return instance;
    }

    private void loadWithAware(String uri, ImageViewAware imageViewAware, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageView imageView = imageViewAware.getWrappedView();
        ImageSize targetSize = new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight());
        loadImage(uri, targetSize, options, new ImageLoadingDelegate(imageView, options, listener));
    }

    /**
     * Compares the URL with the view's tag, ignoring case. Returns false for a null view, a null
     * tag or an empty URL.
     */
    public static boolean isTagMatch(ImageView imageView, String imageUrl) {
        if (imageView == null
                || imageView.getTag() == null
                || TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        return imageUrl.equalsIgnoreCase(imageView.getTag().toString());
    }

    /**
     * Holds the view weakly so a pending load does not keep it alive. Results for a collected view
     * are dropped and the listener is not called.
     */
    private static class ImageLoadingDelegate extends SimpleImageLoadingListener {
        private final WeakReference<ImageView> imageRef;
        private final DisplayImageOptions options;
        private final ImageLoadingListener listener;

        private ImageLoadingDelegate(ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
            this.imageRef = new WeakReference<>(imageView);
            this.options = options;
            this.listener = listener;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageRef.get() == null) {
                return;
            }
            ImageView imageView = imageRef.get();
            boolean match = isTagMatch(imageView, imageUri);
            // Only a view still tagged with this URI gets the bitmap. The listener is told either
            // way.
            if (match) {
                imageView.setImageBitmap(loadedImage);
            }
            if (listener != null) {
                listener.onLoadingComplete(imageUri, imageView, loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageRef.get() == null) {
                return;
            }

            ImageView imageView = imageRef.get();
            boolean match = isTagMatch(imageView, imageUri);
            // The failure drawable is set only when there is a listener and the tag still matches.
            // With a null listener the view keeps its loading image.
            if (listener != null && match) {
                Drawable drawable = options != null ? options.getImageOnFail(imageView.getResources()) : null;
                if (drawable == null) {
                    // Fallback when options are null or give no failure image.
                    drawable = imageView.getResources().getDrawable(R.drawable.imageloading_color_1);
                }
                imageView.setImageDrawable(drawable);
                listener.onLoadingFailed(imageUri, view, failReason);
            }
        }
    }

    private void displayImage(String uri, ImageView imageView,
                              DisplayImageOptions options, ImageLoadingListener listener) {
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        String cacheKey = ImageCacheKeys.generateCacheKey(uri, imageViewAware);

        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(cacheKey);
        // The tag is set before any load so that the delegate can tell whether this view still
        // wants this URI.
        imageView.setTag(uri);
        // A memory-cache hit finishes synchronously and starts no load.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoadingComplete(uri, imageView, bitmap);
            }
        } else {
            // A BitmapCache hit is only shown while loading: the full load still runs, and the
            // listener is not called here.
            bitmap = BitmapCache.getInstance().getBitmap(uri);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                if (options != null) {
                    imageView.setImageDrawable(options.getImageOnLoading(imageView.getResources()));
                }
            }
            loadWithAware(uri, imageViewAware, options, listener);
        }
    }

    public File getDiskCachedFile(String uri) {
        // Null until the loader is initialised.
        if (ImageLoader.getInstance().isInited()) {
            return ImageLoader.getInstance().getDiskCache().get(uri);
        }
        return null;
    }

    public void display(String url, ImageView view) {
        displayWithOptions(url, view, null);
    }

    public void displayWithOptions(final String url, final ImageView view,
                                   final DisplayImageOptions options) {
        displayWithListener(url, view, options, null);
    }

    public void displayWithListener(final String url, final ImageView view,
                              final DisplayImageOptions options, final ImageLoadingListener listener) {
        // if image loader not init yet, retry after a delay.
        if (!ImageLoader.getInstance().isInited()) {
            // Each deferral retries after 100 ms. After 20 (about 2 s in total) initModules is
            // forced and the display goes ahead.
            if (retryCount++ < 20) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayWithListener(url, view, options, listener);
                    }
                }, 100);
                return;
            } else {
                BelvaLinApp.getInstance().initModules();
            }
        }

        displayImage(url, view, options, listener);
    }

    public void loadWithOptions(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        // Loads without a target view; the null size is passed on unchanged.
        loadImage(url, null, options, listener);
    }

    public void loadImage(final String url, final ImageSize size,
                           final DisplayImageOptions options, final ImageLoadingListener listener) {
        // if image loader not init yet, retry after a delay.
        if (!ImageLoader.getInstance().isInited()) {
            if (retryCount++ < 20) {
                handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  loadImage(url, size, options, listener);
                              }
                          }, 100);
                return;
            } else {
                BelvaLinApp.getInstance().initModules();
                // If the forced init also failed, it returns silently without calling the
                // listener.
                if (!ImageLoader.getInstance().isInited()) {
                    return;
                }
            }
        }
        ImageLoader.getInstance().loadImage(url, size, options, listener);
    }

    @Override
    public void clearMemory(Context context) {
    }

    @Override
    public void displayImage(String url, final MySimpleTarget<Bitmap> callback) {
        loadWithOptions(url, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onResourceReady(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    // On failure the callback gets the placeholder drawable instead of a loaded
                    // bitmap.
                    callback.onLoadFailed(BelvaLinSdk.getContext().getResources().getDrawable(R.drawable.imageloading_color_1));
                }
            }
        });
    }

    @Override
    public void displayImage(String url, String extraUrl, MySimpleTarget<Bitmap> callback) {
    }

    @Override
    public void onStop() {
    }

    public MemoryCache getMemoryCache() {
        if (ImageLoader.getInstance().isInited()) {
            return ImageLoader.getInstance().getMemoryCache();
        } else {
            // Before init this returns a cache that stores nothing and always misses, so callers
            // never get null.
            return new EmptyMemoryCache();
        }
    }

    private static class EmptyMemoryCache implements MemoryCache {

        @Override
        public boolean put(String key, Bitmap value) {
            return false;
        }

        @Override
        public Bitmap get(String key) {
            return null;
        }

        @Override
        public Bitmap remove(String key) {
            return null;
        }

        @Override
        public Collection<String> keys() {
            return Collections.emptyList();
        }

        @Override
        public void clear() {
        }
    }

    public void clearMemoryCache() {
        // Does nothing before init.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
