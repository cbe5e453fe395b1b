/*
 * Variant of AdHeaderView for the top slot. It swaps in AdViewFactory.createTop for loading and
 * NewsAdTopFactory for building the ad's view holder, and keeps the inherited load and cleanup
 * flow.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;

import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.mvp.ui.newsdetail.ad.NewsAdCreator;
import com.belvalin.mvp.ui.newsdetail.ad.NewsAdTopFactory;

public class AdHeaderTopView extends AdHeaderView {
    public AdHeaderTopView(Context context) {
        super(context);
    }

    @Override
    protected AdViewFactory createAdView(Context context) {
        return AdViewFactory.createTop(context, this);
    }

    @Override
    protected NewsAdCreator createAdBinder() {
        return new NewsAdTopFactory();
    }
}
