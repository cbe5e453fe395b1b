/*
 * Binds a news item's first image into the card's image view. It chooses between the image
 * loader's memory cache, a separate bitmap cache and a network load. bindItem hands the first
 * image's url to loadImage, which tags the view with that url. loadImage then displays from the
 * memory cache, or shows a cached bitmap while reloading, or falls to loadImageFromNetwork, which
 * may first load the item's other image url. Late results reach the view through
 * WeakImageLoadingListener, which writes only to newsImage and only when the view's tag still
 * matches the url it was started for. Subclasses change the display options and loading drawable
 * by overriding getDisplayOptions and getLoadingColorRes.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.p.news.NetworkMonitor;
import com.belvalin.image.BitmapCache;
import com.belvalin.image.ImageCacheKeys;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class BaseImageViewHolder extends OfflineNewsViewHolder {

    protected ImageView newsImage = null;
    private ImageView videoBadge;
    /**
     * The card's action bar view; taps on it open the item like taps on the card.
     */
    protected View actionBarView;

    protected NetworkMonitor networkMonitor = BelvaLinApp.getInstance().getComponents();

    public BaseImageViewHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * flagRead is stored after the parent constructor runs; the one-argument constructor passes
     * false.
     */
    public BaseImageViewHolder(View itemView, boolean flagRead) {
        super(itemView);

        newsImage = (ImageView) findViewById2(R.id.news_imageview);
        videoBadge = (ImageView) findViewById2(R.id.news_has_video_imageview);
        actionBarView = findViewById2(R.id.news_action_bar);
        this.flagRead = flagRead;
    }


    private void trackItem(NewsItem item) {
        // Only items of type 17 are reported, with the item's app url and the list name.
        if (item.type == 17) {
            com.belvalin.statistics.Analytics.logItemEvent(item.appInfo.url, "article_list");
        }
    }

    /**
     * imageUrl is the url to show, while backImage is read from the bound newsItem rather than
     * from the parameters, so newsItem must already be set, as bindItem ensures by calling the
     * parent bind first.
     */
    private void loadImageFromNetwork(final String imageUrl, final ImageView imageView) {
        ImageItem backImage = getFirstImage(newsItem);
        if (backImage.hasImageUrl()) {
            ImageLoaderHelper.getInstance().loadWithOptions(backImage.getImageUrl(), null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The first load's bitmap is shown only if the view is still tagged with
                    // imageUrl, and then imageUrl itself is loaded. Its listener skips the
                    // placeholder on failure, so a failed second load leaves the first bitmap in
                    // place.
                    if (ImageLoaderHelper.isTagMatch(imageView, imageUrl)) {
                        imageView.setImageBitmap(loadedImage);
                    }
                    ImageLoaderHelper.getInstance().loadWithOptions(imageUrl, null, new WeakImageLoadingListener(BaseImageViewHolder.this, imageUrl, false));
                }

                @Override
                public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
                    // If the first load fails, imageUrl is loaded with the placeholder-on-failure
                    // listener, so the loading drawable appears if this load fails too.
                    ImageLoaderHelper.getInstance().loadWithOptions(imageUrl, null, new WeakImageLoadingListener(BaseImageViewHolder.this, imageUrl));
                }
            });
        } else {
            // Without a second url, the loader displays imageUrl directly into the view with the
            // shared loading options.
            ImageLoaderHelper.getInstance().displayWithOptions(imageUrl, imageView,
                    ImageOptions.getLoadingOptions());
        }
    }

    protected DisplayImageOptions getDisplayOptions() {
        return ImageOptions.getLoadingOptions();
    }

    protected int getLoadingColorRes() {
        return ImageOptions.getLoadingColor();
    }

    @Override
    public View getExtraView() {
        return newsImage;
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);
        // getFirstImage never returns null, so items without images need no check here.
        loadImage(getFirstImage(item).url, newsImage);
        trackItem(item);
        if (videoBadge != null) {
            // The badge follows item.cached: it is visible when true and removed from layout
            // otherwise.
            videoBadge.setVisibility(item.cached ? View.VISIBLE : View.GONE);
        }
    }

    protected void loadImage(String url, ImageView imageView) {
        loadImageWithListener(url, imageView, null);
    }

    protected void loadImageWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        // Null views, empty urls and the literal text "null" in any letter case are skipped
        // without touching the view.
        if (imageView != null && !TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {

            // Tagging before any load lets the isTagMatch checks in the callbacks compare the view
            // against the url they were started for after the holder is rebound.
            imageView.setTag(url);

            try {
                ImageViewAware imageViewAware = new ImageViewAware(imageView);
                String imageKey = ImageCacheKeys.generateCacheKey(url, imageViewAware);
                // not in the memory cache: show a cached bitmap or the thumbnail first, then load the image
                if (ImageLoaderHelper.getInstance().getMemoryCache().get(imageKey) == null) {
                    Bitmap bmp = BitmapCache.getInstance().getBitmap(url);
                    if (bmp == null) {
                        loadImageFromNetwork(url, imageView);
                    } else {
                        imageView.setImageBitmap(bmp);
                        // The cached bitmap is shown at once and the full url is still loaded. Its
                        // result replaces the bitmap only if the tag still matches, and a failure
                        // leaves the bitmap as is.
                        ImageLoaderHelper.getInstance().loadWithOptions(url, null, new WeakImageLoadingListener(this, url, false));
                    }
                } else {
                    // The caller's listener is used only on this memory-cache path; the other two
                    // paths do not pass it on.
                    ImageLoaderHelper.getInstance().displayWithListener(url, imageView, getDisplayOptions(), listener);
                }
            } catch (OutOfMemoryError oom) {
                // An OutOfMemoryError clears the loader's memory cache, and the view is left as it
                // was for this bind.
                ImageLoaderHelper.getInstance().clearMemoryCache();
            }
        }
    }

    /**
     * Returns the first image, or a new empty ImageItem when the item or its list is null or
     * empty, so callers never receive null.
     */
    protected ImageItem getFirstImage(NewsItem item) {
        if (item != null && item.images != null && item.images.size() > 0) {
            return item.images.get(0);
        } else {
            return new ImageItem();
        }
    }

    /**
     * Holds the holder through a WeakReference so a pending load doesn't keep it reachable; once
     * it is collected, the callbacks return without doing anything. It updates the holder's
     * newsImage, not the view the load was started for.
     */
    private static class WeakImageLoadingListener extends SimpleImageLoadingListener {

        private final WeakReference<BaseImageViewHolder> holderRef;
        private final String imageUrl;
        /**
         * When false, a failed load leaves whatever the view shows; the two-argument constructor
         * sets it to true.
         */
        private final boolean placeholderOnFailure;

        private WeakImageLoadingListener(BaseImageViewHolder holder, String url) {
            this(holder, url, true);
        }

        private WeakImageLoadingListener(BaseImageViewHolder holder, String url, boolean placeholderOnFailure) {
            this.holderRef = new WeakReference<>(holder);
            this.imageUrl = url;
            this.placeholderOnFailure = placeholderOnFailure;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (holderRef.get() == null) {
                return;
            }
            ImageView imageView = holderRef.get().newsImage;
            // update img if need
            if (imageView != null && ImageLoaderHelper.isTagMatch(imageView, imageUrl)) {
                imageView.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (!placeholderOnFailure || holderRef.get() == null) {
                return;
            }
            ImageView imageView = holderRef.get().newsImage;
            // update img if need
            if (imageView != null && ImageLoaderHelper.isTagMatch(imageView, imageUrl)) {
                // A failure with placeholderOnFailure set shows this fixed drawable, again only if
                // the tag still matches.
                imageView.setImageResource(R.drawable.imageloading_color_1);
            }
        }
    }
}
