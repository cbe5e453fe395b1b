package com.belvalin.ad.loader.facebook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.belvalin.R;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.listener.NativeAdListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.stats.NewsStatsHelper;
import com.belvalin.utils.AppSession;
import com.belvalin.support.DebugLog;
import com.belvalin.views.adapter.items.holders.ads.DetailAdViewHolder;

/**
 * 加载Facebook的原生广告数据
 */

public class FBAdLoader extends BaseAdLoader implements AdListener, NativeAdsManager.Listener {

    /**
     * Created lazily in initAdsManager; loadAd does nothing until then.
     */
    protected NativeAdsManager adsManager;

    private String placementId = "";


    public FBAdLoader(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected void initAdsManager() {

        if (adsManager == null) {
            // Uses the application context so the manager holds no activity, and asks for one ad
            // per load, which onAdsLoaded reads.
            adsManager = new NativeAdsManager(context.getApplicationContext(), placementId, 1);
            // The null check means the manager and this listener are registered only once per
            // loader.
            adsManager.setListener(this);
        }
    }

    public AdItem createAdItem(NativeAd adObject) {
        return AdItemFactory.create(adObject);
    }

    @Override
    public AdItem createAdItem(Object adObject) {
        return createAdItem((NativeAd) adObject);
    }

    @Override
    public View createDetailAdView(Context context, NewsItem newsItem) {
        View adView = LayoutInflater.from(context).inflate(R.layout.dj, null);
        initAdView(context, adView);
        new DetailAdViewHolder(adView).bind(0, newsItem);
        return adView;
    }


    @Override
    public void loadAd() {
        // A load with no keyword uses the empty string.
        loadAd("");
    }

    @Override
    public void loadAd(String keyword) {

        // Without a manager the call is dropped with no failure callback, and the keyword is
        // stored only when a load really starts.
        if (adsManager != null) {
            Log.e(TAG, "#### fb loadAd -> go");
            this.keyword = keyword;
            adsManager.loadAds();
        }

    }


    @Override
    public void onAdClicked(Ad ad) {

        DebugLog.logDebug(TAG, "Native ads onAdClicked : " + ad.toString());

        // Each click is recorded both in stats, under the current session id, and as a Flurry
        // event.
        NewsStatsHelper.recordAdClick(context, AppSession.getInstance().getSessionId(context));

        FlurryAgent.logEvent("click_fb_ad");
    }

    @Override
    public void onAdError(AdError error) {

        // Manager-level failure; it takes the same path as onError.
        DebugLog.logDebug(TAG, "Native ads manager failed to load (onAdError ): " + error.getErrorMessage());

        onLoadFailed();

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only logged; the ad is delivered in onAdsLoaded.
        Log.e(TAG, "Native ads onAdLoaded : " + ad.toString());

    }

    @Override
    public void onAdsLoaded() {

        if (adsManager != null) {
            NativeAd nativeAd = adsManager.nextNativeAd();
            nativeAd.setAdListener(this);

            // 这里将重新转存到一个对象内
            NewsItem outAdItem = toNewsItem(nativeAd, 16, 7);
            // The listener must be a NativeAdListener, or this cast throws.
            if (adListener != null) {
                ((NativeAdListener) adListener).onLoadNativeAd(outAdItem, this);
            }

            Log.e(TAG, "#### 获取ad数据成功 : " + nativeAd.getAdTitle() + ", action : " + nativeAd.getAdCallToAction() +
                    ", content : " + nativeAd.getAdBody());

            // Success is reported even when no listener received the item.
            onLoadSuccess();

            sendAdLog("fb", outAdItem.author);

        }

    }

    @Override
    public void onError(Ad ad, AdError error) {

        // Failure reported for a single ad; it takes the same path as onAdError.
        DebugLog.logDebug(TAG, "Native ads onError : " + error.getErrorMessage());

        onLoadFailed();
    }

}
