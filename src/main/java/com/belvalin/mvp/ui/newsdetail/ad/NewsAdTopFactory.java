/*
 * Top-of-page ad factory: each payload type gets its full-size holder, FbAdViewHolder,
 * NativeAppInstallAdHolder or NativeContentAdHolder, on the matching top layout. It keeps the base
 * getItemType, so any NativeAdBaseViewHolder among them receives layout type 0.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.FbAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.NativeAppInstallAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.NativeContentAdHolder;
import com.belvalin.R;

public class NewsAdTopFactory extends NewsAdFactory {

    @Override
    protected NewsItemViewHolder createAudienceHolder(ViewGroup parent) {
        // inflateLayout also stores this layout id in layoutId.
        View view = inflateLayout(parent, R.layout.news_ad_media_item_top_layout);
        return new FbAdViewHolder(view);
    }

    @Override
    protected NewsItemViewHolder createAppInstallHolder(ViewGroup parent) {
        View view = inflateLayout(parent, R.layout.news_google_appinstall_ad_media_item_top_layout);
        return new NativeAppInstallAdHolder(view);
    }

    @Override
    protected NewsItemViewHolder createContentHolder(ViewGroup parent) {
        View view = inflateLayout(parent, R.layout.news_google_content_ad_media_item_top_layout);
        return new NativeContentAdHolder(view);
    }

}
