/*
 * Media-style ad factory: a Facebook NativeAd gets FbMediaAdViewHolder on the media item layout,
 * and Google app-install and content ads get the compact holders on their media layouts. Unlike
 * the top variant, it overrides getItemType, so NativeAdBaseViewHolder holders receive the layout
 * type AdLayoutUtils computes for the item.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.ViewGroup;

import com.belvalin.ad.utils.AdLayoutUtils;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.CompactAppInstallAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.CompactContentAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.FbMediaAdViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

public class NewsAdMediaFactory extends NewsAdFactory {
    @Override
    protected int getItemType(NewsItem newsItem) {
        // Replaces the base value 0; bindHolder passes it to the holder before bindItem runs.
        return AdLayoutUtils.getLayoutType(newsItem);
    }

    @Override
    protected NewsItemViewHolder createAudienceHolder(ViewGroup parent) {
        return new FbMediaAdViewHolder(inflateLayout(parent, R.layout.news_ad_media_item_layout));
    }

    @Override
    protected NewsItemViewHolder createAppInstallHolder(ViewGroup parent) {
        return new CompactAppInstallAdHolder(inflateLayout(parent, R.layout.news_google_appinstall_ad_media_item_layout));
    }

    @Override
    protected NewsItemViewHolder createContentHolder(ViewGroup parent) {
        return new CompactContentAdHolder(inflateLayout(parent, R.layout.news_google_content_ad_media_item_layout));
    }
}
