/*
 * Contract for a banner controller that supplies the current ad view, reports analytics events and
 * drives periodic reloading.
 */
package com.belvalin.ad.banner.strategy;

import com.belvalin.ad.banner.view.BannerAdView;

public interface BannerStrategy {
    BannerAdView getBannerView();
    void reportEvent(String eventName, boolean report2Total);
    void setPlatforms(String[] platforms);
    void scheduleRefresh();
    void cancelRefresh();
    void refresh();
    void destroy();
}
