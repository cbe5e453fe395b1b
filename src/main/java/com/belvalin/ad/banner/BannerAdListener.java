/*
 * Callbacks for a banner's click, load failure, or loaded view.
 */
package com.belvalin.ad.banner;

import com.belvalin.ad.banner.view.BannerAdView;

public interface BannerAdListener {

    void onAdClicked();

    void onAdFailed(int code, String msg);

    void onAdLoaded(BannerAdView view);
}
