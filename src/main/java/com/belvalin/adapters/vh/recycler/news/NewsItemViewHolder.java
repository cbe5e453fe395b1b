/*
 * Basic news row holder. bind calls the superclass bind and then bindItem, which stores the item
 * and position, renders the title and installs the long-press favorite popup. Subclasses extend
 * bindItem and reuse the stored position. Click handlers read that position when the click happens
 * rather than when the listener is set. useHtml and longClickEnabled are read during binding, so
 * they must be set before bind to take effect.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.BaseViewHolder;
import com.belvalin.adapters.vh.recycler.media.MediaViewHelper;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.dialog.favorite.FavoritePopup;
import com.belvalin.dialog.videotips.VideoTipsConfig;
import com.belvalin.common.events.ChannelSwitchEvent;
import com.belvalin.mvp.ui.search.highlight.SearchTextFormatter;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.support.HighlightTextHelper;

/**
 * 基础ViewHolder
 */
public class NewsItemViewHolder extends BaseViewHolder {
    protected boolean active = true;
    protected final MediaViewHelper mediaHelper = new MediaViewHelper();
    public TextView titleView = null;
    public NewsItem newsItem;
    protected int position;
    protected ChannelSwitchEvent callback;
    protected boolean longClickEnabled;
    boolean useHtml = false;
    /**
     * Shows the favorites popup for whichever item is bound when the press happens; returning true
     * consumes the press so the normal click does not also fire.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
			FavoritePopup popup = new FavoritePopup(getContext(), rootView);
			popup.setNewsItem(newsItem);
			popup.showAtAnchor();
			return true;
        }
    };

    public NewsItemViewHolder(View view) {
        super(view);
        titleView = (TextView) findViewById2(R.id.news_item_title_tv);
    }

    protected void tagUserGroup(NewsItem newsItem) {
        String groupId = VideoTipsConfig.getInstance().getGroup();
        if (!TextUtils.isEmpty(groupId)) {
            DebugLog.logError("", "### us group : " + groupId);
            // The group is stored under "user_group" only when one is configured; an empty group
            // leaves the item unchanged.
            newsItem.putExtraString("user_group", groupId);
        }
    }

    protected void bindTitle() {
        if (titleView == null) {
            return;
        }

        // An empty title clears whatever text the view already shows.
        if (newsItem == null || TextUtils.isEmpty(newsItem.title)) {
            titleView.setText("");
            return;
        }
        // In HTML mode the item's own title is replaced with the highlighted version before
        // rendering, so the change stays in the item.
        if (useHtml) {
            newsItem.title = SearchTextFormatter.highlightKeyword(newsItem);
            titleView.setText(Html.fromHtml(newsItem.title));
        } else {
            // Plain mode trims the title and strips highlight tags without changing the stored
            // title.
            titleView.setText(HighlightTextHelper.getInstance().removeHighlightTags(newsItem.title.trim()));
        }
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public MediaViewHelper getMediaHelper() {
        return mediaHelper;
    }

    public View getExtraView() {
        return null;
    }

    /**
     * Returns the position from the latest bind.
     */
    public int getProgress() {
        return position;
    }

    public void bindItem(int position, NewsItem item) {
        this.newsItem = item;
        this.position = position;

        bindTitle();
        setupLongClick(rootView);
    }

    protected void setupLongClick(View view) {
        // The listener is installed only while the flag is on; a later bind with the flag off
        // leaves an earlier listener in place.
        if (longClickEnabled && view != null) {
            view.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void bind(NewsItem item, int position) {
        super.bind(item, position);
        bindItem(position, item);
    }

    public void setItemClickListener(final NewsItem newsItem, final OnItemClickListener<NewsItem> listener) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is read when the click happens, so it reflects the latest bind,
                    // while newsItem is the one passed to this method.
                    listener.onClick(newsItem, position);
                }
            }
        });
    }

    public void setCallback(ChannelSwitchEvent callback) {
        this.callback = callback;
    }

    public NewsItemViewHolder setSubscribeOnlyMode(boolean subscribeOnly) {
        mediaHelper.setSubscribeOnly(subscribeOnly);
        return this;
    }

    public void logContentView(NewsItem newsItem, int position) {
        // Media-type items are skipped entirely. Other items always log the content-view event,
        // and tab or ad items are also tagged with the user group when components are enabled.
        if (newsItem != null && !NewsItemTypes.isMediaType(newsItem)) {
            if (BelvaLinApp.getInstance().getComponents().isEnabled() && (newsItem.isTab() || newsItem.isAd())) {
                tagUserGroup(newsItem);
            }

			Analytics.logEvent(getContext(), "fb_mobile_content_view");
        }
    }

    protected void onItemClicked(NewsItem item, OnItemClickListener<NewsItem> listener) {
        if (listener != null) {
            listener.onClick(item, position);
        }
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
