/*
 * Builds and binds view holders for native ad items. createViewHolder rejects incomplete input
 * with null, asks one of three abstract create methods for a holder, then bindHolder passes the
 * layout type from getItemType to NativeAdBaseViewHolder instances, binds the item and resets the
 * divider. Subclasses implement the create methods with inflateLayout, which also records the last
 * layout used.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.NativeAdBaseViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

/**
 * Chooses a holder by the runtime type of newsItem.author.payload. Subclasses supply the layout
 * and holder class for each ad type.
 */
public abstract class NewsAdFactory implements NewsAdCreator {
    /**
     * Resource id of the layout most recently inflated by inflateLayout; 0 until the first
     * inflate.
     */
    protected int layoutId = 0;
    /**
     * The holder from the latest createViewHolder call, which is also the value that call returns.
     */
    protected NewsItemViewHolder viewHolder;

    /**
     * Makes the item view visible and hides its divider if the layout has one; INVISIBLE keeps the
     * divider's space in the layout, unlike GONE.
     */
    static void resetDivideLine(View itemView) {
        if (itemView == null) {
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        View divider = itemView.findViewById(R.id.news_divide_line_view);
        if (divider != null) {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when any link from the parent's context down to the ad payload is null, so
     * createViewHolder returns null as NewsAdCreator allows.
     */
    private static boolean isInvalidInput(ViewGroup parent, NewsItem newsItem) {
        return (parent == null || parent.getContext() == null
                || newsItem == null
                || newsItem.author == null
                || newsItem.author.payload == null);
    }

    /**
     * Layout type handed to NativeAdBaseViewHolder holders; the base gives 0 and subclasses may
     * derive it from the item.
     */
    protected int getItemType(NewsItem newsItem) {
        return 0;
    }

    protected View inflateLayout(ViewGroup parent, int layoutRes) {
        layoutId = layoutRes;
        // attachToRoot false returns the view unattached while still taking layout params from the
        // parent, as holder views need.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    protected abstract NewsItemViewHolder createAudienceHolder(final ViewGroup parent);

    protected abstract NewsItemViewHolder createAppInstallHolder(final ViewGroup parent);

    protected abstract NewsItemViewHolder createContentHolder(final ViewGroup parent);

    @Override
    public NewsItemViewHolder createViewHolder(ViewGroup parent, NewsItem newsItem) {
        if (isInvalidInput(parent, newsItem)) {
            return null;
        }

        Object nativeAd = newsItem.author.payload;

        if (nativeAd instanceof NativeAd) {
            viewHolder = createAudienceHolder(parent);
        } else if (nativeAd instanceof NativeAppInstallAd) {
            viewHolder = this.createAppInstallHolder(parent);
        } else if (nativeAd instanceof NativeContentAd) {
            viewHolder = this.createContentHolder(parent);
        }

        this.bindHolder(viewHolder, newsItem);

        return viewHolder;
    }


    protected void bindHolder(NewsItemViewHolder viewHolder, NewsItem newsItem) {
        if (viewHolder == null) {
            return;
        }

        // Only NativeAdBaseViewHolder accepts a layout type; other holders are bound directly.
        if (viewHolder instanceof NativeAdBaseViewHolder) {
            ((NativeAdBaseViewHolder) viewHolder).setLayoutResId(getItemType(newsItem));
        }

        // Binds with position 0 whatever the item's place in the list, and the divider reset runs
        // after binding.
        viewHolder.bindItem(0, newsItem);
        resetDivideLine(viewHolder.itemView);
    }

}
