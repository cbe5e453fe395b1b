/*
 * Queues impression records for the news items around the currently visible range of a linear
 * RecyclerView. Media-type items and null items are skipped.
 */
package com.belvalin.mvp.ui.main.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.statistics.impression.ImpressionDispatcher;

public class VisibleNewsPreloader {

    public static void preloadVisibleItems(final RecyclerView.LayoutManager layoutManager, final BaseListAdapter<NewsItem, ?> adapter) {
        // Anything other than a LinearLayoutManager, or a null adapter, does nothing.
        if (layoutManager instanceof LinearLayoutManager && adapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
            int lastIndex = linearLayoutManager.findLastVisibleItemPosition();

            // Both ends shift back one index and are clamped at 0. For example, visible positions
            // 3 to 7 enqueue adapter items 2 to 6. When nothing is visible, both positions are -1
            // and clamp to 0, so item 0 is still looked up.
            firstIndex = Math.max(firstIndex - 1, 0);
            lastIndex = Math.max(lastIndex - 1, 0);
            for (int i = firstIndex; i <= lastIndex; i++) {
                NewsItem newsItem = adapter.getItem(i);
                if (newsItem != null && !NewsItemTypes.isMediaType(newsItem)) {
                    ImpressionDispatcher.getInstance().enqueue(newsItem, i);
                }
            }
        }
    }
}
