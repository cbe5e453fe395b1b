/*
 * Puts a weather and location header above a news list: position 0 is always view type 12 and each
 * later position maps to the news item one index lower. The header holder is kept in a field, so
 * setFilter, loadChannel and clearHeader update it in place. Calls made before it exists change
 * nothing except the stored channel name. headerCallback is told each time the header holder is
 * handed out.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.weather.WeatherHeaderHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.R;

public class HeaderNewsAdapter extends NewsListAdapter {
    private WeatherHeaderHolder headerViewHolder;
    private View headerView;
    /**
     * Not changed anywhere in this class; getItemCount, getNewsItem and getHeaderCount all use it,
     * so rows stay shifted by this count.
     */
    private int headerCount = 1;
    private HeaderCallback headerCallback;
    private String channel;

    public interface HeaderCallback {
        void onAction();
    }

    public HeaderNewsAdapter(HeaderCallback headerCallback) {
        this.headerCallback = headerCallback;
    }

    @Override
    public int getItemCount() {
        // With 4 news items the list shows 5 rows.
        return super.getItemCount() + headerCount;
    }

    @Override
    public NewsItemViewHolder createNewsHolder(ViewGroup parent, int type) {
        // 12 is the view type of the local news header
        if (type == 12) {
            // The header view and holder are built once and reused while the view is detached. A
            // request made while the current header view is still attached builds a new one.
            if (headerView == null || headerView.getParent() != null) {
                headerView = inflateItemView(parent, R.layout.header_local_news);
                headerViewHolder = null;
            }

            if (headerViewHolder == null) {
                // Receives whatever channel loadChannel last stored, or null if it was never
                // called.
                headerViewHolder = new WeatherHeaderHolder(headerView, channel);
            }

            if (headerCallback != null) {
                // Runs on every header hand-out, including reuse of the kept holder.
                headerCallback.onAction();
            }

            return headerViewHolder;
        } else {
            return super.createNewsHolder(parent, type);
        }
    }

    public void setFilter(WeatherInfo weatherInfo) {
        if (headerViewHolder != null) {
            headerViewHolder.showWeather(weatherInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 12;
        }

        // The base lookup calls the overridden getItem, so position 3 reads the type of news item
        // 2.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    public void showHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void loadChannel() {
        AutoLocationPrefs prefs = AutoLocationPrefs.getInstance();
        channel = prefs.getCityName();

        if (headerViewHolder != null) {
            headerViewHolder.updateLocationLabel(channel);
        }
    }

    @Override
    public int getHeaderCount() {
        return headerCount;
    }

    // positions are shifted by the header rows
    public NewsItem getNewsItem(int position) {
        if (position < headerCount) {
            return null;
        }

        // Position 0 returns null; position 3 returns news item 2.
        return super.getItem(position - headerCount);
    }

    @Override
    public NewsItem getItem(int position) {
        return getNewsItem(position);
    }

    public void clearHeader() {
        if (headerViewHolder != null) {
            headerViewHolder.showWeather(null);
        }
    }
}
