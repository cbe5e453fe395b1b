/*
 * Keeps one shared copy of the rec news list loaded ahead of time, and resolves video data for
 * video rows around the visible range. preloadRecNews clears the consumed flag and starts a load.
 * Its result is stored only if it is nonempty and consumePreloaded has not been called since.
 * consumePreloaded marks the data as taken and hands out the list.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.cache2.VideoUrlResolver;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.resolve.VideoPlayPresenter;
import com.belvalin.beans.NewsItem;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.mvp.data.news.NewsRepository;

import java.util.ArrayList;
import java.util.List;

public final class PreloadedNews {
    private static final List<NewsItem> preloadedNews = new ArrayList<>();
    /**
     * Set by consumePreloaded so that a load reporting back later does not replace data the caller
     * has already taken.
     */
    private static boolean consumed = false;

    public static void preloadRecNews() {
        consumed = false;

        NewsRepository.getDao().loadNews("rec", new NewsListCallback() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                Log.e("", "### =====> preloadRecNews done !");
                if (CollectionUtils.isNotEmpty(newsItems) && !consumed) {
                    // An empty or null result leaves the previously preloaded items in place.
                    preloadedNews.clear();
                    preloadedNews.addAll(newsItems);
                }
            }
        });
    }

    public static void attachVideoCallbacks(RecyclerView rv, NewsListAdapter adapter) {
        if (rv != null && adapter != null) {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            // The range starts one below the first visible row, but not below zero, and stops before
            // the last visible one. It returns early when the end is not below the item count.
            int secondItem = Math.max(0, lm.findFirstVisibleItemPosition() - 1);
            int lastItem = lm.findLastVisibleItemPosition();

            if (secondItem < 0 || lastItem >= adapter.getItems().size()) {
                return;
            }

            // Only rows with a VideoViewHolder are resolved. The item is captured per row, so a
            // later callback updates that item even if the holder has been rebound.
            for (int i = secondItem; i < lastItem; i++) {
                final NewsItem newsItem = (NewsItem) adapter.getItems().get(i);
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);

                if (holder instanceof VideoViewHolder) {
                    VideoUrlResolver.resolve(newsItem, 1, new VideoPlayPresenter((VideoViewHolder) holder) {
                        @Override
                        public void play(NewsItem newNewsItem, int messageId) {
                            if (newNewsItem != null) {
                                // Copies the resolved item's state, images and related images onto
                                // the list item; a null result changes nothing.
                                newsItem.copyStateFrom(newNewsItem);
                                newsItem.images = newNewsItem.images;
                                newsItem.relatedImages = newNewsItem.relatedImages;
                            }
                        }
                    });
                }
            }
        }
    }

    public static List<NewsItem> consumePreloaded() {
        consumed = true;
        // Returns the shared list itself, not a copy. It stays empty until a load succeeds, and a
        // later preloadRecNews whose load succeeds clears and refills that same list.
        return preloadedNews;
    }
}
