/*
 * Contract each network banner implements: init with context and location, take a listener, load,
 * follow the lifecycle and expose its view.
 */
package com.belvalin.ad.banner.view;

import android.content.Context;
import android.view.View;

import com.belvalin.ad.banner.BannerAdListener;

public interface BannerAdView {
    void init(Context context, String location);
    void setListener(BannerAdListener listener);
    void loadAd(int timeout);
    void pause();
    void resume();
    void destroy();
    View getView();
}
