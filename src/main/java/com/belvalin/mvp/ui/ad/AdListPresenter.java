/*
 * Loads native ads in batches through the Facebook NativeAdsManager and keeps them in a
 * process-wide static cache, so a reopened ad page can show them without a new request.
 * loadFacebookAd installs an AdsManagerListener. On success it pulls ads from the manager, drops
 * those whose title or body already appear in the cache, hands the batch to the view and then
 * appends it to the cache; on error it reports failure. The static adFetched flag is cleared
 * before each request and set by either answer, which lets a 20-second timeout task report failure
 * only when no answer has come.
 */
package com.belvalin.mvp.ui.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.belvalin.R;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AdListPresenter extends BasePresenter {

    // 广告数据缓存
    private static final List adCache = new ArrayList<>();

    private static NativeAdsManager adsManager;
    /**
     * One listener instance is set on every collected ad; it only logs errors and clicks.
     */
    private static FacebookAdListener adListener = new FacebookAdListener();

    private Handler handler;

    /**
     * Shared by all presenters, like the static manager and listener; each new request resets it
     * to false.
     */
    static boolean adFetched = false;

    public AdListPresenter() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Matching is by substring: an ad counts as a duplicate when its non-empty title or body
     * occurs in the body text of any cached item, and an empty title and body never match. Ads of
     * the batch being built are not in the cache yet, so they are not compared with one another.
     */
    private static boolean isDuplicateAd(String title, String desc) {
        for (NewsItem item : (List<NewsItem>) adCache) {
            String content = item.author.body;
            if (!TextUtils.isEmpty(title) && content.contains(title)) {
                return true;
            }
            if (!TextUtils.isEmpty(desc) && content.contains(desc)) {
                return true;
            }
        }

        return false;
    }

    private static void collectAds(AdListView listener) {
        NativeAd ad = adsManager.nextNativeAd();

        // only collect 6 ads at most
        int count = 0;
        List ads = new ArrayList<>();
        while (ad != null) {
            FBAdLoader.sendAdLog("fb", AdItemFactory.toLogData(ad));
            DebugLog.logInfo("", "### facebook ad : " + ad.getAdBody());

            ad.setAdListener(adListener);
            NewsItem adItem = AdItemFactory.toNewsItem(ad, 32);
            if (!isDuplicateAd(ad.getAdTitle(), ad.getAdBody())) {
                ads.add(adItem);
            }
            ad = adsManager.nextNativeAd();
            // The size test short-circuits the counter. Otherwise count is compared before it is
            // incremented, so the loop ends on the seventh pass at the latest: at most seven ads
            // are drawn from the manager and at most six are kept.
            if (ads.size() >= 6 || count++ >= 6) {
                break;
            }
        }

        // The batch reaches the view before it is cached, and it is cached even when no view is
        // waiting, so a later page finds it through hasAdCache.
        if (listener != null) {
            listener.showAds(ads);
        }

        adCache.addAll(ads);
    }

    // 初始化加载超时的 case
    private void scheduleTimeout(AdListView listener){
        handler.postDelayed(new AdLoadTimeoutTask(this, listener), 1000 * 20);
    }

    /**
     * 获取广告缓存的 News 数据
     */
    public static List getAdNews() {
        return adCache;
    }

    /**
     * 是否有广告缓存
     */
    public static boolean hasAdCache() {
        return adCache.size() > 0;
    }

    /**
     * 加载一次 Facebook 广告，加载完成后调用 callback
     */
    public static void loadFacebookAd(AdListView callback) {
        if (adsManager == null) {
            String fbPlacementID = BelvaLinApp.getAppContext()
                    .getString(R.string.iw);
            adsManager = new NativeAdsManager(
                    BelvaLinApp.getAppContext(),
                    fbPlacementID,
                    6);
        }
        // The manager is created once and reused, but its listener is replaced on every call so
        // the answer goes to the latest caller. adFetched is cleared before loadAds starts the
        // request.
        adsManager.setListener(new AdsManagerListener(callback));
        adFetched = false;
        adsManager.loadAds();
    }

    @Override
    public void detach() {
        super.detach();
        if (adsManager != null) {
            adsManager.setListener(null);
        }

        // Drops any pending timeout task so it cannot run after the view has gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载 Facebook 广告
     */
    public void loadFacebookAd() {
        loadFacebookAd((AdListView) getView());
        // Without an attached view no timeout is scheduled, yet the request is still made and its
        // ads are still cached.
        if (getView() != null) {
            scheduleTimeout((AdListView) getView());
        }
    }

    /**
     * Clicks on the listed ads are counted like those in the feed.
     */
    static class FacebookAdListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            DebugLog.logError("AdListPresenter", "### facebook ad error : " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            FlurryAgent.logEvent("click_fb_ad");
        }
    }

    /**
     * Hands a loaded batch to the page, or tells it that the load failed (e.g. no fill). Either
     * way the load counts as answered, so the timeout stays quiet.
     */
    static class AdsManagerListener implements NativeAdsManager.Listener {
        private final AdListView callback;

        AdsManagerListener(AdListView callback) {
            this.callback = callback;
        }

        @Override
        public void onAdsLoaded() {
            adFetched = true;
            collectAds(callback);
        }

        @Override
        public void onAdError(AdError adError) {
            adFetched = true;
            DebugLog.logError("AdListPresenter", "### facebook ads failed : " + adError.getErrorMessage());
            if (callback != null) {
                callback.onAdsLoadFailed();
            }
        }
    }

    /**
     * Reports a failed load when no answer has come by the time it runs.
     */
    static class AdLoadTimeoutTask implements Runnable {
        private final AdListPresenter presenter;
        private final AdListView listener;

        AdLoadTimeoutTask(AdListPresenter presenter, AdListView listener) {
            this.presenter = presenter;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (!adFetched && presenter.isAttached() && listener != null) {
                listener.onAdsLoadFailed();
            }
        }
    }
}
