/*
 * Google content ad row, mirroring the app-install holder. It registers the icon view as the logo
 * of a NativeContentAdView and passes the action text untrimmed.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

public class NativeContentAdHolder extends NativeAdBaseViewHolder {
    public NativeContentAdHolder(View itemView) {
        super(itemView);
    }

    /**
     * Uses the detail ad layout as the body view only when no media view exists.
     */
    private void bindAdView(NewsItem item) {
        if (adContainer != null && adContainer instanceof NativeContentAdView) {
            NativeContentAdView v = (NativeContentAdView) adContainer;
            v.setHeadlineView(titleView);

            if (mediaView != null) {
                v.setMediaView(mediaView);
            } else {
                View bodyView = findViewById(R.id.news_detail_ad_layout);
                if (bodyView != null) {
                    v.setBodyView(bodyView);
                }
            }

            v.setLogoView(iconView);
            v.setCallToActionView(actionView);

            // The author's payload must be a Google NativeAd for this cast.
            v.setNativeAd((NativeAd) item.author.payload);
            v.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        // null check
        if (item == null || item.author == null) {
            return;
        }

        if (titleView == null) {
            inflateAdLayout(item);
        }

        bindAdView(item);

        bindTitleAndDesc(item.author.title, item.author.body);
        bindIcon(item.author.subtitle);
        bindExtra(item.author.icon);

        // action button
        bindAction(item.author.action);
    }
}
