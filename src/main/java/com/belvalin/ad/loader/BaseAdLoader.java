package com.belvalin.ad.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.EventReporter;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.support.DebugLog;

/**
 * Loads native ads of one ad network for one placement. attach gives the loader its context and
 * callback and sets up the network's manager; every loaded ad reaches the callback as a news item
 * through onLoadNativeAd, and a load that brings no ad is passed on through onLoadNativeAdFailed.
 */
public abstract class BaseAdLoader {

    protected final String TAG = getClass().getSimpleName();

    protected Context context;

    protected NativeAdCallback adListener;

    /**
     * What the latest load was for; loaders that pass it to their network use it as the keyword.
     */
    protected String keyword = "";

    public void attach(Context context, NativeAdCallback listener) {
        this.context = context;
        this.adListener = listener;
        initAdsManager();
    }

    /**
     * Drops the callback, so a load still running reports nothing.
     */
    public void detach() {
        adListener = null;
    }

    protected abstract void initAdsManager();

    public abstract void loadAd();

    public abstract void loadAd(String keyword);

    public abstract AdItem createAdItem(Object adObject);

    public abstract View createDetailAdView(Context context, NewsItem newsItem);

    /**
     * The ad itself has already gone to onLoadNativeAd; this only ends the load.
     */
    protected void onLoadSuccess() {
        DebugLog.logDebug(TAG, "native ad loaded");
    }

    /**
     * The network brought no ad (no fill or an error): the callback hears of it, so the page goes
     * on without an ad.
     */
    protected void onLoadFailed() {
        DebugLog.logDebug(TAG, "no native ad");
        if (adListener != null) {
            adListener.onLoadNativeAdFailed(this);
        }
    }

    /**
     * Gives the ad view margin layout params, so the page that adds it can set its margins.
     */
    protected void initAdView(Context context, View adView) {
        if (!(adView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            adView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The ad as a news item: of mediaType when it has a cover image, otherwise of type (e.g. 16
     * and 7, the media and the plain Facebook rows).
     */
    public static NewsItem toNewsItem(NativeAd nativeAd, int mediaType, int type) {
        NewsItem newsItem = AdItemFactory.toNewsItem(nativeAd, type);
        if (!newsItem.hasNoMedia()) {
            newsItem.type = mediaType;
        }
        return newsItem;
    }

    /**
     * Records that an ad of the network adSdk was received.
     */
    public static void sendAdLog(String adSdk, NativeAdItem ad) {
        if (ad == null) {
            return;
        }
        EventReporter.getInstance().report(NewsEventFactory.appAdEvent(adSdk, ad.title, ad.icon, ad.link));
    }

    /**
     * Records a click on an ad of the network adSdk that leads to link.
     */
    public static void sendAdClickLog(String adSdk, String link) {
        EventReporter.getInstance().report(NewsEventFactory.appAdClickEvent(adSdk, link));
    }
}
