package com.belvalin.ad.callback;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;

/**
 * Receives the native ads a loader brings, each already turned into a news item that the feed,
 * detail and gallery lists can show.
 */
public interface NativeAdCallback {

    void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader);

    /**
     * A load ended without an ad (no fill or an error). Nothing is shown then, so the default
     * does nothing; the factory overrides it to let the failed loader go.
     */
    default void onLoadNativeAdFailed(BaseAdLoader loader) {
    }
}
