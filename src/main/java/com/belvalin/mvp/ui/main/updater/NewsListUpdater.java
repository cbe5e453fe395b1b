/*
 * Applies a subscription change to every news item from the event's media source. It sets each
 * match's subscribed flag, saves it through the repository, and refreshes its row. For a ListView
 * it refreshes visible rows in place and calls notifyDataSetChanged once if any match is off
 * screen. For a RecyclerView it asks a callback for the holder, refreshes it in place, or notifies
 * that the item changed. Both paths look up the row at adapter index plus one.
 */
package com.belvalin.mvp.ui.main.updater;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.news.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;

public final class NewsListUpdater {
    private static View getChildViewAt(int position, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        // The visible range holds first to first + childCount - 1. For example, first visible 4
        // with 6 children covers positions 4 to 9.
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return null;
        } else {
            // Turns a list position into a child index. For example, position 7 with first visible
            // 4 is child 3.
            int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public static void updateRecyclerItems(CelebrateEvent event, final RecyclerView recyclerView, final BaseListAdapter<NewsItem, ?> adapter) {
        updateItemsWithCallback(event, new EmptyNewsCallback() {
            @Override
            public RecyclerView.ViewHolder getViewHolder(int position) {
                return recyclerView.findViewHolderForAdapterPosition(position);
            }

            @Override
            public void onPositionRemoved(int position) {
                // Used when no matching holder is on screen, so the adapter rebinds that one item.
                adapter.notifyItemChanged(position);
            }
        }, adapter);
    }

    public static void updateListItems(CelebrateEvent event, ListView listView, NewsListAdapter adapter) {
        NewsRepository newsRepository = NewsRepository.getDao();
        // An event with an empty media id changes nothing.
        if (!TextUtils.isEmpty(event.mediaId)) {
            if (adapter != null) {
                boolean dataSetChanged = false;

                for (int i = 0; i < adapter.getCount(); i++) {
                    NewsItem itemAt = adapter.getItem(i);
                    // Each item must have a non-null media object with a non-null id, or this
                    // comparison throws.
                    if (itemAt.getMedia().id.equals(event.mediaId)) {
                        itemAt.getMedia().subscribed = event.subscribed;

                        // The row for adapter index i is found at list position i + 1.
                        int listPosition = i + 1;
                        View childViewAt = getChildViewAt(listPosition, listView);
                        if (childViewAt != null) {
                            Object tag = childViewAt.getTag();
                            if (tag instanceof OfflineNewsViewHolder) {
                                updateHolderItem((OfflineNewsViewHolder) tag, itemAt);
                            }
                        } else {
                            // view is out of screen
                            dataSetChanged = true;

                        }
                        // Each match is saved whether or not its row is visible.
                        newsRepository.updateItem(itemAt);
                    }
                }

                if (dataSetChanged) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static void updateItemsWithCallback(CelebrateEvent event, NewsActionDispatcher.NewsActionListener celebrateCallback, BaseListAdapter<NewsItem, ?> adapter) {
        if (!TextUtils.isEmpty(event.mediaId)) {
            if (adapter != null) {
                NewsRepository offlineGlobalSource = NewsRepository.getDao();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    NewsItem itemAt = adapter.getItem(i);
                    if (itemAt.getMedia().id.equals(event.mediaId)) {
                        itemAt.getMedia().subscribed = event.subscribed;
                        // The callback is passed in as its own lookup source, so its getViewHolder
                        // and onPositionRemoved choose how the row gets refreshed.
                        celebrateCallback.onItemChanged(celebrateCallback, itemAt, i);
                        offlineGlobalSource.updateItem(itemAt);
                    }
                }
            }
        }
    }

    private static void updateHolderItem(final OfflineNewsViewHolder holder, final NewsItem newsItem) {
        NewsItem holderItem = holder.getNewsItem();
        if (holderItem != null) {
            // Refreshes only when the holder still shows the same URL, ignoring case, so a
            // recycled holder bound to another story stays as it is.
            if (newsItem.url.equalsIgnoreCase(holderItem.url)) {
                if (holder.getMediaHelper() != null) {
                    holder.getMediaHelper().refresh(newsItem);
                }
            }
        }
    }

    /**
     * A listener with no effect by default. Its onItemChanged looks up the holder at position + 1
     * and refreshes it if it is an offline holder. Otherwise it calls onPositionRemoved with the
     * original position. With the defaults, getViewHolder returns null and onPositionRemoved does
     * nothing, so subclasses override those two methods.
     */
    public static class EmptyNewsCallback implements NewsActionDispatcher.NewsActionListener {
        @Override
        public void onActionDone(NewsUpdateEvent event, int position) {

        }

        @Override
        public void onItemChanged(NewsActionDispatcher.NewsActionListener callback, NewsItem newsItem, int position) {
            if (callback != null && newsItem != null) {
                RecyclerView.ViewHolder viewHolder = callback.getViewHolder(position + 1);
                if (viewHolder instanceof OfflineNewsViewHolder) {
                    updateHolderItem((OfflineNewsViewHolder) viewHolder, newsItem);
                } else {
                    callback.onPositionRemoved(position);
                }
            }
        }

        ;

        @Override
        public RecyclerView.ViewHolder getViewHolder(int position) {
            return null;
        }

        ;

        @Override
        public void onPositionRemoved(int position) {

        }
    }
}
