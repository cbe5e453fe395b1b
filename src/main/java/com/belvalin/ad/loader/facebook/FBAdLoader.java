package com.belvalin.ad.loader.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belvalin.R;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.adapters.vh.recycler.news.ad.FbMediaAdViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.support.DebugLog;

/**
 * Loads Facebook native ads, one per load, for one placement. A loaded ad reaches the callback as
 * a media row (type 16) when it has a cover image and as a plain row (type 7) otherwise; a manager
 * error, e.g. no fill, goes to onLoadFailed.
 */
public class FBAdLoader extends BaseAdLoader implements NativeAdsManager.Listener {

    protected NativeAdsManager adsManager;

    private final String placementId;

    public FBAdLoader(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected void initAdsManager() {
        if (adsManager == null) {
            // The application context keeps the manager from holding an activity.
            adsManager = new NativeAdsManager(context.getApplicationContext(), placementId, 1);
            adsManager.setListener(this);
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (adsManager != null) {
            adsManager.setListener(null);
            adsManager = null;
        }
    }

    @Override
    public AdItem createAdItem(Object adObject) {
        return AdItemFactory.create((NativeAd) adObject);
    }

    @Override
    public View createDetailAdView(Context context, NewsItem newsItem) {
        View adView = LayoutInflater.from(context).inflate(R.layout.news_ad_media_item_layout, null);
        initAdView(context, adView);
        new FbMediaAdViewHolder(adView).bindItem(0, newsItem);
        return adView;
    }

    @Override
    public void loadAd() {
        loadAd("");
    }

    /**
     * Does nothing before attach or after detach, when there is no manager.
     */
    @Override
    public void loadAd(String keyword) {
        if (adsManager != null) {
            this.keyword = keyword;
            adsManager.loadAds();
        }
    }

    @Override
    public void onAdsLoaded() {
        NativeAd nativeAd = adsManager != null ? adsManager.nextNativeAd() : null;
        if (nativeAd == null) {
            onLoadFailed();
            return;
        }

        NewsItem adItem = toNewsItem(nativeAd, 16, 7);
        if (adListener != null) {
            adListener.onLoadNativeAd(adItem, this);
        }
        onLoadSuccess();

        sendAdLog("fb", adItem.author);
    }

    @Override
    public void onAdError(AdError error) {
        DebugLog.logDebug(TAG, "fb native ad failed: " + error.getErrorMessage());
        onLoadFailed();
    }
}
