/*
 * Shows a list of NewsItem rows, handing holder creation and binding to a NewsViewHolderDelegate
 * built around a NewsViewFactory, while the base class keeps the rows. Each row's view type is its
 * item's getType value, and most setters here forward display options to the delegate. When ads
 * are disabled, addItems, addItemsFirst and setItems first filter the incoming list through
 * withoutAds; addItemFirst and edits through getItems are not filtered.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.news.NewsViewHolderDelegate;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.ItemClickListener;
import com.belvalin.beans.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseListAdapter<NewsItem, RecyclerView.ViewHolder> {
    private final NewsViewHolderDelegate delegate;
    protected boolean compact;

    public NewsListAdapter() {
        // Uses the default factory, which maps each view type to a layout and a holder.
        this(new NewsViewFactory());
    }

    public NewsListAdapter(NewsViewFactory viewFactory) {
        delegate = new NewsViewHolderDelegate(viewFactory);
    }

    public NewsListAdapter setVideoCallback(ItemClickListener callback) {
        delegate.setVideoListener(callback);
        return this;
    }

    public NewsListAdapter setCompact(boolean compact) {
        // Only affects holders created after this call; existing holders keep their mode until
        // they are recreated.
        this.compact = compact;
        return this;
    }

    public NewsItemViewHolder createNewsHolder(ViewGroup parent, int viewType) {
        NewsItemViewHolder holder = delegate.createViewHolder(parent, viewType);

        if (holder != null) {
            // The factory returns null for types it has no holder for, so the mode is set only on
            // real holders.
            holder.setSubscribeOnlyMode(compact);
        }

        return holder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, NewsItem data) {
        bindNewsItem((NewsItemViewHolder) holder, position, data);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        // Stored in the base field and also given to the delegate, which does its own binding.
        delegate.setListener(listener);
    }

    protected void bindNewsItem(NewsItemViewHolder holder, int position, NewsItem newsItem) {
        delegate.bindViewHolder(holder, position, newsItem);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null outside the list, so this must only be called for positions inside
        // items.
        return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    public void setCompactMode(boolean showActions) {
        delegate.setShowActions(showActions);
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        delegate.setLongClickEnabled(longClickEnabled);
    }

    public void setUseHtml(boolean useHtml) {
        delegate.setUseHtml(useHtml);
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    // 23 is the placeholder item type
    @Override
    public boolean hasPlaceholder() {
        if (items.size() <= 1) {
            return false;
        }

        // Only the second row is checked: with rows [news, type 23, ...] this returns true, and
        // with one row or none it returns false.
        return this.items.get(1).type == 23;
    }

    public void clearIfPlaceholder() {
        if (hasPlaceholder()) {
            // Clears every row, not just the placeholder.
            clearItems();
        }
    }

    public void release() {
        delegate.releaseWebView();
    }

    /**
     * Favorite lists: a long press offers to cancel the favorite, and the item action bars report
     * the "favorite" source.
     */
    public void setFavoriteMode(boolean favorite) {
        // Only long-press is switched here, the same effect as setLongClickEnabled.
        delegate.setLongClickEnabled(favorite);
    }

    /**
     * Search results: titles are bound as HTML with the searched keyword highlighted.
     */
    public void setSearchMode(boolean search) {
        delegate.setUseHtml(search);
    }

    /**
     * With ads disabled, ad items are left out of every list given to addItems, addItemsFirst and
     * setItems.
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * Defaults to true, so nothing is filtered until setAdsEnabled(false).
     */
    private boolean adsEnabled = true;

    private List<NewsItem> withoutAds(List<NewsItem> datas) {
        // With ads enabled, or for a null list, the list is passed through as is, nulls included.
        if (adsEnabled || datas == null) {
            return datas;
        }
        List<NewsItem> result = new ArrayList<>();
        for (NewsItem item : datas) {
            // Null entries are dropped too, so [ad, null, news] becomes [news].
            if (item != null && !item.isAd()) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void addItems(List<NewsItem> datas) {
        super.addItems(withoutAds(datas));
    }

    @Override
    public void addItemsFirst(List<NewsItem> datas) {
        super.addItemsFirst(withoutAds(datas));
    }

    @Override
    public void setItems(List<NewsItem> datas) {
        super.setItems(withoutAds(datas));
    }

    /**
     * This adapter draws no footer row; the flag only records whether the owner wants one.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    protected boolean footerEnabled = true;

    /**
     * This adapter draws no header row (getHeaderCount is 0); the flag only records whether the
     * owner wants one.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    protected boolean showHeader = true;
}
