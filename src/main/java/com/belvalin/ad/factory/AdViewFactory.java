package com.belvalin.ad.factory;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.belvalin.ad.cache.NativeAdPool;
import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.listener.NativeAdListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.beans.NewsItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets native ads for one page. A request first takes a fresh ad from NativeAdPool for its
 * category and style; otherwise the loader of the requested placement (the ad slot's ad_type)
 * loads one. Loaded ads go to the page's callback; an ad that arrives after release goes back to
 * the pool for another page. The big-image flag is the ad style the pool keeps ads under: the
 * default ones (create, createPrimary) are for media rows, the others (createTop,
 * createSecondary) for plain rows.
 */
public class AdViewFactory implements NativeAdListener {

    private final Context context;
    private final boolean bigImage;
    private NativeAdCallback callback;
    private final Map<String, BaseAdLoader> loaders = new HashMap<>();

    /**
     * Category and style of the latest request; a late ad is pooled under them.
     */
    private String category = "";
    private boolean requestBigImage;

    private AdViewFactory(Context context, NativeAdCallback callback, boolean bigImage) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.bigImage = bigImage;
        this.requestBigImage = bigImage;
    }

    public static AdViewFactory create(Context context, NativeAdCallback callback) {
        return new AdViewFactory(context, callback, true);
    }

    public static AdViewFactory createTop(Context context, NativeAdCallback callback) {
        return new AdViewFactory(context, callback, false);
    }

    public static AdViewFactory createPrimary(Context context, NativeAdCallback callback) {
        return new AdViewFactory(context, callback, true);
    }

    public static AdViewFactory createSecondary(Context context, NativeAdCallback callback) {
        return new AdViewFactory(context, callback, false);
    }

    public void loadAd(String placementId, String category) {
        loadNativeAd(placementId, category, bigImage);
    }

    public void loadAd(String placementId, String category, boolean bigImage) {
        loadNativeAd(placementId, category, bigImage);
    }

    /**
     * Does nothing after release, or when there is neither a pooled ad nor a placement.
     */
    public void loadNativeAd(String placementId, String category, boolean bigImage) {
        if (callback == null) {
            return;
        }
        this.category = category;
        this.requestBigImage = bigImage;

        Object pooled = NativeAdPool.acquire(category, bigImage);
        if (pooled instanceof NativeAd) {
            callback.onLoadNativeAd(BaseAdLoader.toNewsItem((NativeAd) pooled, 16, 7), null);
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        BaseAdLoader loader = loaders.get(placementId);
        if (loader == null) {
            loader = new FBAdLoader(placementId);
            loader.attach(context, this);
            loaders.put(placementId, loader);
        }
        loader.loadAd(category);
    }

    @Override
    public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader) {
        if (callback != null) {
            callback.onLoadNativeAd(newsItem, loader);
            return;
        }
        if (newsItem.author != null) {
            NativeAdPool.release(category, newsItem.author.payload, requestBigImage);
        }
        if (loader != null) {
            loader.detach();
        }
    }

    /**
     * No ad this time: the page keeps its slot as it is.
     */
    @Override
    public void onLoadNativeAdFailed(BaseAdLoader loader) {
        if (callback != null) {
            callback.onLoadNativeAdFailed(loader);
        } else {
            loader.detach();
        }
    }

    /**
     * Drops the page's callback and takes no more requests. A load still running ends in the
     * pool (or in nothing) and then lets its loader go.
     */
    public void release() {
        callback = null;
    }

    public void destroy() {
        release();
    }
}
