/*
 * Admob implementation of the banner view. The base class init picks a unit id through the three
 * getters, then createAdView builds a fixed-size AdView wired to a static listener. loadAd sends a
 * plain request and records request analytics. The listener turns SDK callbacks into the shared
 * BannerAdListener calls through the owner's current listener field.
 */
package com.belvalin.ad.banner.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.statistics.Analytics;

import java.lang.ref.WeakReference;

public class AdmobBannerAdView extends BaseBannerAdView {

    private AdView adView;

    @Override
    protected String getPromoUnitId() {
        String id = BannerAdConfig.getInstance().getPromUnitId();
        // A non-empty configured id overrides the bundled string resource; the resource is used
        // when the config gives null or empty.
        return TextUtils.isEmpty(id) ? getString(R.string.admob_prom_banner_unit_id) : id;
    }

    @Override
    protected String getSummaryUnitId() {
        // Summary slots always use the bundled resource, with no config override.
        return getString(R.string.admob_detail_summary_unit_id);
    }

    @Override
    protected String getDetailUnitId() {
        String id = BannerAdConfig.getInstance().getDetailUnitId();
        return TextUtils.isEmpty(id) ? getString(R.string.admob_detail_banner_unit_id): id;
    }

    @Override
    protected void createAdView() {
        // The application context is used so the AdView does not hold the context passed to init.
        adView = new AdView(getContext().getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdmobAdListener(this));
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void loadAd(int timeout) {
        AdRequest adRequest =  new AdRequest.Builder().build();
        // Requires init to have run with a non-null context, because adView is created only there;
        // the timeout argument is not used.
        adView.loadAd(adRequest);

        reportRequest();
    }

    @Override
    public View getView() {
        return adView;
    }

    private void reportRequest() {
        // e.g. location promo_ yields admob_promo_banner_req.
        String rEvent = "admob_" + location + "banner_req";
        Analytics.trackEvent(rEvent);
        BannerAdConfig.getInstance().log("发送banner事件：" + rEvent);

        // report total event
        Bundle b = new Bundle();
        b.putString("location", location);
        Analytics.trackEvent("banner_req_total", b);
        BannerAdConfig.getInstance().log("------总banner事件：banner_req_total， 参数： " + location);
    }

    /**
     * Static and holding its owner weakly, so the SDK's reference to this listener does not keep
     * the banner view reachable.
     */
    private static class AdmobAdListener extends AdListener {

        private final WeakReference<AdmobBannerAdView> owner;

        public AdmobAdListener(AdmobBannerAdView view) {
            owner = new WeakReference<>(view);
        }

        private com.belvalin.ad.banner.BannerAdListener getListener() {
            // Reads the owner's listener on every callback, so once destroy nulls it or the owner
            // is collected, events are dropped.
            return owner != null && owner.get() != null ? owner.get().listener : null;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            DebugLog.logInfo("AdmobBannerAdView", "onAdOpened");
            if (getListener() != null) {
                // Opening the ad is reported upward as a click.
                getListener().onAdClicked();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            DebugLog.logInfo("AdmobBannerAdView", "onAdFailedToLoad: " + errorCode);
            if (getListener() != null) {
                // The SDK gives only a code here, so the message is empty.
                getListener().onAdFailed(errorCode, "");
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            DebugLog.logInfo("AdmobBannerAdView", "onAdLoaded");
            if (getListener() != null) {
                getListener().onAdLoaded(owner.get());
            }

        }
    }
}
