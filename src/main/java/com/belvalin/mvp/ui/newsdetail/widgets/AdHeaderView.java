/*
 * Hosts one native ad inside a LinearLayout header. The constructor builds an AdViewFactory
 * through the overridable createAdView, and bindNews asks that factory to load an ad for featured
 * items. onLoadNativeAd turns the loaded item into a view, using the binder from createAdBinder,
 * and adds it with the stored margins. clear tears all of this down, and the static helpers
 * destroy Facebook NativeAd models and Google native ad views.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.ad.cache.NativeAdPool;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.ad.NewsAdCreator;
import com.belvalin.mvp.ui.newsdetail.ad.NewsAdMediaFactory;

public class AdHeaderView extends LinearLayout implements NativeAdCallback {
    private NewsAdCreator adBinder;
    private NewsItem newsItem;
    private View adView;
    private AdViewFactory adViewFactory;
    /**
     * Margins in pixels, applied to the ad view each time one is added. Left and right default to
     * 12 dp, and top and bottom to 0.
     */
    int leftMargin, rightMargin, topMargin, bottomMargin;

    public AdHeaderView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // createAdView is overridable and runs here, after super() but before subclass field
        // initializers and before the margins below are set, so an override must not rely on that
        // state.
        adViewFactory = createAdView(context);
        float margin = 12.0F;
        leftMargin = rightMargin = ScreenUtils.dpToPx(getContext(), margin);
    }

    /**
     * 回收广告控件
     */
    public static void recycleAdView(View view) {
        // Only Google install and content native ad views are destroyed; any other view is left
        // alone, and an error from destroy is only printed.
        if (view instanceof NativeAppInstallAdView || view instanceof NativeContentAdView ) {
            try {
                ((NativeAdView) view).destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放广告model
     */
    public static void destroyAd(Object object) {
        // Only Facebook NativeAd models are released, and anything else, including null, is
        // ignored. The listener is cleared and the view unregistered before destroy, and then the
        // ad is removed from NativeAdPool.
        if (object != null && (object instanceof NativeAd)) {
            NativeAd ad = (NativeAd) object;
            try {
                ad.setAdListener((AdListener) null);
                ad.unregisterView();
                ad.destroy();
                NativeAdPool.destroyAd(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected AdViewFactory createAdView(Context context) {
        // Passes this view, which implements NativeAdCallback, to the factory.
        return AdViewFactory.create(context, this);
    }

    protected NewsAdCreator createAdBinder() {
        return new NewsAdMediaFactory();
    }

    public void bindNews(NewsItem newsItem) {
        this.newsItem = newsItem;
        // A null or non-featured item is still stored but starts no load.
        if (this.newsItem != null && this.newsItem.isFeatured) {
            adViewFactory.loadAd(newsItem.imgSource, newsItem.source);
        }
    }

    public void clear() {
        // Teardown order: stop the factory first, then release the ad model held in the author
        // payload and drop the author. After that, release the model stored as the ad view's tag,
        // destroy the ad view itself, and finally detach all children.
        if (adViewFactory != null) {
            adViewFactory.destroy();
        }

        // clear the old ad.
        if (newsItem != null && newsItem.author != null) {//Recycle Ad。
            destroyAd(newsItem.author.payload);
            newsItem.author = null;
        }
        if (adView != null) {
            destroyAd(adView.getTag());
        }
        if (adView != null) {
            recycleAdView(adView);
        }
        removeAllViews();
    }

    @Override
    public void onLoadNativeAd(NewsItem item, BaseAdLoader adLoader) {
        // A fresh binder is created on every load, and createViewHolder receives this view as the
        // parent.
        adBinder = createAdBinder();
        NewsItemViewHolder viewHolder = adBinder.createViewHolder(this, item);
        if (viewHolder != null && viewHolder.itemView != null) {
            adView = viewHolder.itemView;
            // Margins are copied from the fields at load time, so setMargin only affects ads added
            // after it is called.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
            marginLayoutParams.leftMargin = leftMargin;
            marginLayoutParams.rightMargin = rightMargin;
            marginLayoutParams.topMargin = topMargin;
            marginLayoutParams.bottomMargin = bottomMargin;
            if (adView != null) {
                addView(adView);
            }
        }
    }

    /**
     * Arguments are in left, top, right, bottom order, in pixels.
     */
    public void setMargin(int left, int top, int right, int btm) {
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = btm;
    }
}
