/*
 * Base pager adapter for a photo browser that loads each page's image by URL through Universal
 * Image Loader. displayImage starts the load with the shared loading options and a listener that
 * holds the adapter and the page's holder only through weak references. The listener drives the
 * holder's progress bar, puts the finished bitmap into the photo view, stores it with
 * setPlaceholder and calls the onImageStart and onImageLoaded hooks that subclasses may override.
 */
package com.belvalin.adapters.imagebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.library.video.utils.ref.WeakRefHolder;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.adapter.ImagePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseImageBrowserAdapter<T> extends ImagePagerAdapter<T> {
    public BaseImageBrowserAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    /**
     * Hook run from onLoadingStarted before the progress bar is shown; it does nothing by default.
     */
    protected void onImageStart(ViewHolder holder) {

    }

    /**
     * Subclasses call this from bindViewHolder; the loader reports back through
     * BrowserImageLoadListener, not through holder.photoView directly.
     */
    protected void displayImage(ViewHolder holder, int position, String url) {
        DisplayImageOptions options = ImageOptions.getLoadingOptions();
        ImageLoader.getInstance().displayImage(url, holder.photoView,
                options, new BrowserImageLoadListener(this, holder));
    }

    /**
     * The image of this page, from the loader's caches once the page has loaded it; null when it
     * can't be had.
     */
    @Override
    public Bitmap getPlaceholder(int position) {
        // loadImageSync is synchronous, so the calling thread waits until the bitmap is loaded or
        // the load fails.
        return ImageLoader.getInstance().loadImageSync(getImageUrl(position), ImageOptions.getLoadingOptions());
    }

    /**
     * Hook run on load completion before the bitmap is put into the photo view and stored as
     * placeholder; it does nothing by default.
     */
    protected void onImageLoaded(ViewHolder holder, Bitmap bitmap) {

    }

    /**
     * Every callback does nothing unless isAlive() is true and the holder reference still
     * resolves, so a callback arriving after the page's holder is gone touches no views.
     */
    private static class BrowserImageLoadListener extends WeakRefHolder<BaseImageBrowserAdapter>
            implements ImageLoadingListener {
        private final WeakReference<ViewHolder> holderRef;

        public BrowserImageLoadListener(BaseImageBrowserAdapter adapter, ViewHolder holder) {
            super(adapter);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (isAlive() && holderRef.get() != null)
                holderRef.get().progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Order on success: subclass hook, then the bitmap, the placeholder, and last the
            // progress bar is hidden.
            if (isAlive() && holderRef.get() != null) {
                getTarget().onImageLoaded(holderRef.get(), loadedImage);
                holderRef.get().photoView.setImageBitmap(loadedImage);
                getTarget().setPlaceholder(loadedImage);
                holderRef.get().progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (isAlive() && holderRef.get() != null)
                holderRef.get().progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (isAlive() && holderRef.get() != null) {
                getTarget().onImageStart(holderRef.get());
                holderRef.get().progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
