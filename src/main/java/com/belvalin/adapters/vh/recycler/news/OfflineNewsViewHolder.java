/*
 * Full news row holder that adds a media area, an action bar, read and unread title colors, and an
 * offline label to the base title binding. bindItem binds the media and action bar before the
 * title, then applies text size, read color and the label, so these follow the title just set.
 * Clicks wired through setItemClickListener are ignored for type 23 items and pass a throttle.
 * Each accepted click marks the item read and recolors the title before it reaches the listener.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.R;
import com.belvalin.support.TextSizeHelper;
import com.belvalin.click.ClickThrottle;
import com.belvalin.timeago.CompactTimeFormatter;

/**
 * 离线新闻
 */
public class OfflineNewsViewHolder extends NewsItemViewHolder {
    public TextView offlineView = (TextView) findViewById2(R.id.news_offline_item_tv);
    protected NewsActionBar actionBarHelper;
    protected boolean flagRead = false;
    protected int titleColor = -1;
    protected int readTitleColor = -1;
    /**
     * Shared by all instances and computed once, from the first holder's context.
     */
    private static int offlineTextSize = -1;

    public OfflineNewsViewHolder(View view) {
        super(view);
        if (offlineTextSize < 0)
            offlineTextSize = ScreenUtils.dpToPx(getContext(), 13.0f);
        // The media area is attached once per holder; later binds only refill it.
        mediaHelper.attachRoot((ViewGroup) findViewById2(R.id.media_root_layout));
    }

    private void updateOfflineLabel(NewsItem newsItem) {
        if (offlineView == null) {
            return;
        }

        // The label appears only for offline items while long-press is disabled; e.g. label text
        // "X" and share text "Y" show "X - Y".
        if (!longClickEnabled && isOfflineItem(newsItem)) {
            String offlineString = getContext().getString(R.string.offline_label);
            String offlineLabel = null;
            if(!TextUtils.isEmpty(newsItem.shareText)){
                offlineLabel = offlineString + " - " + newsItem.shareText;
            }else {
                offlineLabel = offlineString + " - " + getContext().getString(R.string.for_you);
            }
            offlineView.setText(offlineLabel);
            offlineView.setVisibility(View.VISIBLE);
        } else {
            offlineView.setVisibility(View.GONE);
        }
    }

    private boolean isOfflineItem(NewsItem item) {
        // An item counts as offline when it is a tab video from source "rec" with non-empty share
        // text.
        return item.tabVideo && "rec".equals(item.source) && !TextUtils.isEmpty(item.shareText);
    }

    protected NewsActionBar createActionBarHelper() {
        return new NewsActionBar(rootView);
    }

    protected void ensureColors() {
        // -1 marks the colors as not yet loaded; both colors are loaded together on the first
        // call.
        if (titleColor == -1) {
            titleColor = getContext().getResources().getColor(R.color.news_title_textcolor);
            readTitleColor = getContext().getResources().getColor(R.color.news_title_readed_textcolor);
        }
    }

    public NewsActionBar getActionBarHelper() {
        return actionBarHelper;
    }

    @Override
    public void bindItem(final int position, final NewsItem newsItem) {

        // Created lazily on the first bind and reused for later binds of this holder.
        if (this.actionBarHelper == null) {
            actionBarHelper = createActionBarHelper();
        }

        mediaHelper.bind(newsItem, position);
        CompactTimeFormatter.getInstance().setContext(MainActivity.getInstance());
        actionBarHelper.setFavorite(longClickEnabled);
        actionBarHelper.bindNews(newsItem, position);
        super.bindItem(position, newsItem);
        // Applied after super.bindItem so the size follows the title that was just set.
        TextSizeHelper.getInstance().applyTitleTextSize(titleView);
        setTitleRead(newsItem.read);
        updateOfflineLabel(newsItem);
    }

    protected void limitTitleLines(final TextView titleView, final TextView subTitleView) {
        if (subTitleView == null || titleView == null) {
            return;
        }

        // Posted so the line count is read after layout: a title of two or more lines leaves one
        // line for the subtitle, otherwise the subtitle gets two.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (titleView.getLineCount() >= 2) {
                    titleView.setMaxLines(2);
                    subTitleView.setMaxLines(1);
                } else {
                    titleView.setMaxLines(1);
                    subTitleView.setMaxLines(2);
                }
            }
        });
    }

    protected void markRead(NewsItem newsItem) {
        // The read flag is set even when the color is left unchanged for type 4 items or a missing
        // title view.
        newsItem.read = true;
        if (newsItem.getType() == 4 || titleView == null) {
            return;
        }

        // readTitleColor was already loaded by setTitleRead during bind.
        titleView.setTextColor(readTitleColor);
    }

    @Override
    public void setItemClickListener(final NewsItem newsItem, final OnItemClickListener<NewsItem> listener) {
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsItem != null && newsItem.type == 23) {
                    return;
                }
                OfflineNewsViewHolder.this.onItemClicked(newsItem, listener);
            }
        };
        setOnClickListener2(cl);
        // The action bar exists only after the first bind, so calling this earlier leaves the
        // action bar without the listener.
        if (actionBarHelper != null && actionBarHelper.getActionBarView() != null) {
            actionBarHelper.getActionBarView().setOnClickListener(cl);
        }
    }

    @Override
    protected void onItemClicked(NewsItem item, OnItemClickListener<NewsItem> listener) {
        // Rapid repeat clicks are dropped before the item is marked read.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        markRead(item);
        super.onItemClicked(item, listener);
    }

    public void setTitleRead(boolean read) {
        ensureColors();
        if (titleView != null) {
            int color = read ? readTitleColor : titleColor;
            titleView.setTextColor(color);
        }
    }
}
