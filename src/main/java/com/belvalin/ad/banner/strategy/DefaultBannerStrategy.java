/*
 * Walks a configured list of ad network names in order, building a banner view for the current
 * name and falling back to the next one when a load fails. getBannerView restarts the walk at the
 * first name, and the inner listener advances it on each failure. A main-thread Handler reloads
 * from the first name after each success or after every name has failed. The pending queue,
 * currentPlatform and currentView are shared state changed by all of these paths, and
 * cancelRefresh or destroy stops the timer.
 */
package com.belvalin.ad.banner.strategy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.ad.banner.BannerAdListener;
import com.belvalin.ad.banner.view.AdmobBannerAdView;
import com.belvalin.ad.banner.view.BannerAdView;
import com.belvalin.statistics.Analytics;

import java.util.Arrays;
import java.util.LinkedList;

public class DefaultBannerStrategy implements BannerStrategy {

    /**
     * Names still to try in this walk; resetPlatforms refills it from platforms and
     * loadNextPlatform takes from the head.
     */
    private final LinkedList<String> pendingPlatforms = new LinkedList<>();
    private String[] platforms;
    /**
     * Milliseconds between reloads. The constructor replaces this default with the configured
     * seconds times 1000, so 30 s gives 30000 ms, and zero or less disables scheduling.
     */
    private long refreshInterval = 30 * 1000;
    private BannerAdListener callback;
    private Context context;
    private String adLocation;
    /**
     * Empty until a name is popped; reportEvent treats empty as no active network and sends
     * nothing.
     */
    private String currentPlatform = "";
    /**
     * Bound to the main looper so refreshTask runs on the UI thread whichever thread schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdView currentView;
    private BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdClicked() {
            BannerAdConfig.getInstance().log(currentPlatform + "广告被点击");
            if (callback != null) {
                callback.onAdClicked();
            }
        }

        @Override
        public void onAdFailed(int errCode, String errMsg) {
            BannerAdConfig.getInstance().log(currentPlatform + "加载失败，尝试下一个, errMsg:" + errMsg + ", errCode: " + errCode);
            // Replaces currentView with the next network's view. A null result means the queue is
            // empty or the popped name has no implementation, which ends the fallback and reports
            // the failure to the caller.
            loadNextPlatform();
            if (currentView != null) {
                refresh();
            } else {
                BannerAdConfig.getInstance().log("全部banner加载失败");
                if (callback != null) {
                    callback.onAdFailed(errCode, errMsg);
                }

                scheduleRefresh();
            }
        }

        @Override
        public void onAdLoaded(BannerAdView bannerAdView) {
            BannerAdConfig.getInstance().log(currentPlatform + "加载成功");
            if (callback != null) {
                callback.onAdLoaded(currentView);
            }

            // Each onAdLoaded callback restarts the refresh timer.
            scheduleRefresh();
        }
    };

    /**
     * Interval and network order are read from the shared config once; a later setPlatforms call
     * changes the order used at the next reset.
     */
    public DefaultBannerStrategy(Context context, String adLocation, BannerAdListener callback) {
        this.context = context;
        this.adLocation = adLocation;
        this.callback = callback;
        this.refreshInterval = BannerAdConfig.getInstance().getIntervalSeconds() * 1000;
        this.platforms = BannerAdConfig.getInstance().getOrder();
    }

    private void resetPlatforms() {
        pendingPlatforms.clear();
        if (platforms != null) {
            pendingPlatforms.addAll(Arrays.asList(platforms));
        }
        currentPlatform = "";
    }

    private void loadNextPlatform() {
        // Cleared first so a failed or unknown entry never leaves the previous network's view in
        // place.
        currentView = null;
        if (!pendingPlatforms.isEmpty()) {
            currentPlatform = pendingPlatforms.pop();
            BannerAdConfig.getInstance().log(currentPlatform + "开始初始化");
            // Only the name admob maps to an implementation; any other name leaves currentView
            // null.
            switch (currentPlatform) {
                case "admob":
                    currentView = new AdmobBannerAdView();
                    break;
                default:
                    break;
            }
        }

        if (currentView != null) {
            // init runs before setListener, so the unit id and ad view exist before callbacks are
            // attached; no load is started here.
            currentView.init(context, adLocation);
            currentView.setListener(adListener);
        }
    }

    @Override
    public BannerAdView getBannerView() {
        // Starts again from the first configured name on every call, so repeated calls build a new
        // view instead of reusing one.
        resetPlatforms();
        loadNextPlatform();
        return currentView;
    }

    @Override
    public void reportEvent(String event, boolean report2Total) {
        if (TextUtils.isEmpty(currentPlatform)) {
            return;
        }
        // Concatenates network, location and event, e.g. admob + promo_ + click gives
        // admobpromo_click.
        String fullEvent = currentPlatform + adLocation + event;
        Analytics.trackEvent(fullEvent);
        BannerAdConfig.getInstance().log("banner事件：" + fullEvent);

        // The aggregate event uses the bare event name with a _total suffix and sends the location
        // as a parameter.
        if (report2Total) {
            // report total event
            Bundle b = new Bundle();
            b.putString("location", adLocation);
            Analytics.trackEvent(event + "_total", b);
            BannerAdConfig.getInstance().log("------总banner事件：" + event + "_total， 参数： " + adLocation);
        }
    }

    @Override
    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    @Override
    public void scheduleRefresh() {
        if (refreshInterval <= 0) {
            return;
        }

        // Clearing every pending message first keeps at most one refreshTask queued, so repeated
        // successes restart the countdown instead of stacking reloads.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, refreshInterval);

    }

    @Override
    public void cancelRefresh() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refresh() {
        if (currentView != null) {
            // The timeout passed is 0; the admob view does not use it.
            currentView.loadAd(0);
        }
    }

    @Override
    public void destroy() {
        BannerAdConfig.getInstance().log("DefaultBannerStrategy destroy");
        cancelRefresh();
        // With callback null, the inner listener forwards nothing further to the caller even if a
        // late SDK event arrives.
        callback = null;
        adListener = null;
        if (currentView != null) {
            currentView.destroy();
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            BannerAdConfig.getInstance().log("定时刷新: ---------------------，刷新时间间隔: " + refreshInterval);
            // A reload restarts from the first name and creates a fresh view, then starts its
            // load; that load's success or failure schedules the next tick.
            getBannerView();
            refresh();
        }
    };
}
