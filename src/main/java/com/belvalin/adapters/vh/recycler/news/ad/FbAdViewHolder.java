/*
 * Binds a Facebook native ad row from the item's author, whose payload carries the SDK's NativeAd.
 * bindItem fills the title, body and action text, installs a click listener, loads the icon
 * through bindLink, adds the AdChoices badge and finally registers the whole row with the SDK for
 * interaction. Subclasses hook in through bindText's limitTitleLines call and by overriding
 * bindLink, which runs after the default listener is set. FbAdListener is shared by every listener
 * installed here and in subclasses, so each click logs analytics with the current language and a
 * Flurry event.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.image.BaseImageViewHolder;
import com.belvalin.statistics.Analytics;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;
import com.belvalin.R;
import com.belvalin.support.DebugLog;

public class FbAdViewHolder extends BaseImageViewHolder {

    public FbAdViewHolder(View itemView) {
        super(itemView);

        itemView.setVisibility(View.VISIBLE);

        // These lookups may return null when the inflated layout lacks a view, which is why
        // bindText, bindActionButton and addAdChoices check them before use.
        actionView = (TextView) findViewById(R.id.news_ad_action_tv);
        descView = (TextView) findViewById(R.id.news_ad_desc_tv);
        choicesContainer = (FrameLayout) findViewById(R.id.news_ad_choices_container);
    }

    private FrameLayout choicesContainer;

    /**
     * Clears the container first so that rebinding a recycled row shows one AdChoices view, not
     * one per bind.
     */
    private void addAdChoices(NativeAd nativeAd) {
        if (choicesContainer == null || nativeAd == null) {
            return;
        }

        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        choicesContainer.removeAllViews();
        choicesContainer.addView(adChoicesView);
    }

    @Override
    public void bindItem(int position, final NewsItem item) {
        // A null item or author returns early, leaving whatever the row showed before untouched.
        if (item == null || item.author == null) {
            return;
        }

        newsItem = item;

        // The author's payload must be a Facebook NativeAd for this cast and the setAdListener
        // call below to succeed.
        NativeAd nativeAd = (NativeAd) item.author.payload;


        bindText(item.author);
        bindActionButton(item.author);

        // Installed on every bind, so clicks always log analytics and set the "click_ad" flag on
        // the item bound last. A subclass's bindLink, run after it, may install its own instead.
        nativeAd.setAdListener(new FbAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                if (item != null) {
                    item.extras.putBoolean("click_ad", true);
                }
            }
        });
        bindLink(item.author);

        // 注册 native ad
        addAdChoices(nativeAd);
        // Registered last, after the text and icon are filled, so the SDK tracks taps on the
        // entire row.
        nativeAd.registerViewForInteraction(itemView);
    }


    /**
     * Left empty so taps are handled by the ad SDK rather than the list's item listener.
     */
    @Override
    public void setItemClickListener(NewsItem item, OnItemClickListener<NewsItem> listener) {

    }

    /**
     * titleView is used without a null check, while the body view is optional; limitTitleLines
     * lets subclasses adjust line counts after both texts are set.
     */
    protected void bindText(NativeAdItem nativeAd) {
        // populate title
        titleView.setText(nativeAd.title);

        // body
        if (descView != null) {
            descView.setText(nativeAd.body);
        }

        limitTitleLines(titleView, descView);
    }

    /**
     * An empty action hides the button as INVISIBLE, so it keeps its space and the row layout does
     * not shift.
     */
    protected void bindActionButton(NativeAdItem nativeAd) {
        // action button
        if (actionView != null) {
            if (!TextUtils.isEmpty(nativeAd.action)) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(nativeAd.action);
            } else {
                actionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only loads the icon when a URL is present; otherwise the previous image in newsImage stays.
     */
    protected void bindLink(NativeAdItem nativeAdItem) {
        // link
        if (!TextUtils.isEmpty(nativeAdItem.icon)) {
            loadImage(nativeAdItem.icon, newsImage);
        }
    }

    protected TextView actionView;
    protected TextView descView;

    /**
     * Inner class so callbacks can reach the holder's context. Load and impression callbacks do
     * nothing; errors are only logged.
     */
    public class FbAdListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            DebugLog.logError("FbAdClickListener", "### Native ads onError : " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            DebugLog.logError("FbAdClickListener", "### Native ads onAdClicked : " + ad.toString());
            Analytics.logFbAdClick(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
            FlurryAgent.logEvent("click_fb_ad");

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
