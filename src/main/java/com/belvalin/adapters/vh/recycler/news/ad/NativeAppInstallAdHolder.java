/*
 * Google app-install ad row. On first bind it inflates the layout, then registers headline, media
 * or body, icon and call-to-action views with the container if it is a NativeAppInstallAdView. It
 * then fills the texts through the base helpers.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

public class NativeAppInstallAdHolder extends NativeAdBaseViewHolder {
    public NativeAppInstallAdHolder(View itemView) {
        super(itemView);
    }

    /**
     * With no media view, the detail ad layout, when present, is registered as the body view
     * instead.
     */
    private void bindAdView(NewsItem item) {
        if (adContainer != null && adContainer instanceof NativeAppInstallAdView) {
            NativeAppInstallAdView v = (NativeAppInstallAdView) adContainer;
            v.setHeadlineView(titleView);

            if (mediaView != null) {
                v.setMediaView(mediaView);
            } else {
                View bodyView = findViewById(R.id.news_detail_ad_layout);
                if (bodyView != null) {
                    v.setBodyView(bodyView);
                }
            }

            v.setIconView(iconView);
            v.setCallToActionView(actionView);

            v.setNativeAd((NativeAd) item.author.payload);
            v.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        if (item == null || item.author == null) {
            return;
        }

        // titleView is null only until the first inflation, so the layout is inflated once per
        // holder.
        if (titleView == null) {
            inflateAdLayout(item);
        }

        bindAdView(item);

        bindTitleAndDesc(item.author.title, item.author.body);
        // The icon URL is taken from the author's subtitle, while the icon field is passed to
        // bindExtra.
        bindIcon(item.author.subtitle);
        bindExtra(item.author.icon);
        // The action is trimmed before the length check, so the author's action must not be null
        // here.
        bindAction(item.author.action.trim());
    }
}
