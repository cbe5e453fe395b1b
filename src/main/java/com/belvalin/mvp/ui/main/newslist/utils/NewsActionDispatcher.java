/*
 * Applies NewsUpdateEvents to the items of a list adapter. handleAction finds the matching item by
 * URL and copies the event's mutable fields unless the event is partial. It then acts on the event
 * type: it removes the item, refreshes its row or visible holder, stores it, or copies list or
 * state fields. The optional presenter from setPresenter is told about deletions. The listener
 * supplies view holders and receives onActionDone after a removal.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.support.v7.widget.RecyclerView;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.presenter2.BaseNewsPresenter;

public class NewsActionDispatcher {

    /**
     * Optional; when null, the cache deletion and the delete-after-report call are skipped.
     */
    private BaseNewsPresenter presenter;
    private BaseListAdapter<NewsItem, ?> adapter;

    public NewsActionDispatcher(BaseListAdapter<NewsItem, ?> adapter) {
        this.adapter = adapter;
    }

    /**
     * For a full event only these five fields are synced; every other field of the list item stays
     * as it was.
     */
    private void copyMutableFields(NewsItem target, NewsItem source) {
        target.style = source.style;
        target.version = source.version;
        target.layout = source.layout;
        target.collected = source.collected;
        target.liked = source.liked;
    }

    private void removeItem(NewsUpdateEvent updateEvent, NewsActionListener listener, int index) {
        NewsItem newsItem = updateEvent.newsItem;
        if (newsItem == null) {
            return;
        }

        RecyclerView.ViewHolder holder = null;
        if (listener != null) {
            // Asks the listener for the holder at index + 1. If that is a video holder, its
            // autoplay is turned off and playNext is called before the item leaves the list.
            holder = listener.getViewHolder(index + 1);
        }

        if (holder != null && holder instanceof BaseVideoViewHolder) {
            BaseVideoViewHolder videoViewHolder = (BaseVideoViewHolder) holder;
            videoViewHolder.setAutoPlayEnabled(false);
            videoViewHolder.playNext();
        }
        // Removes by the event's item, so List.remove relies on NewsItem.equals to match the
        // list's copy; the whole list is then redrawn.
        adapter.getItems().remove(newsItem);
        adapter.notifyDataSetChanged();

        if (presenter != null) {
            presenter.deleteNewsFromCache(newsItem);
        }
        // Liked items are also deleted from NewsItemStore, after the presenter's cache deletion.
        if (newsItem.liked) {
            NewsItemStore.getDao().deleteItem(newsItem);
        }

        if (listener != null) {
            listener.onActionDone(updateEvent, index);
        }
    }

    /**
     * Linear scan comparing URLs case-sensitively; returns the first match, or -1 when none
     * matches. Null entries are skipped.
     */
    public int indexOf(NewsItem targetItem) {
        int len = adapter.getItems().size();
        for (int i = 0; i < len; i++) {
            NewsItem item = adapter.getItem(i);
            if (item != null) {
                if (item.url.equals(targetItem.url)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public NewsActionDispatcher setPresenter(BaseNewsPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    public interface NewsActionListener {
        void onItemChanged(NewsActionListener listener, NewsItem newsItem, int index);

        void onActionDone(NewsUpdateEvent event, int index);

        RecyclerView.ViewHolder getViewHolder(int index);

        void onPositionRemoved(int index);
    }

    public void handleAction(NewsUpdateEvent updateEvent, NewsActionListener listener, int change, int offset) {
        // Events whose item is not in the adapter are dropped before any field is copied.
        int index = indexOf(updateEvent.newsItem);
        if (index < 0) {
            return;
        }

        // Uses the same URL match as indexOf, so target is the item found at index.
        NewsItem target = findItem(updateEvent.newsItem);
        if (!updateEvent.isPartial()) {
            copyMutableFields(target, updateEvent.newsItem);
        }

        switch (updateEvent.type) {
            case 1:
                // Removes at the position carried by the event, not at the looked-up index.
                adapter.removeItemAt(updateEvent.position);
                if (presenter != null) {
                    presenter.deleteAfterReport(updateEvent.newsItem);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 18:
                target.version = updateEvent.newsItem.version;
                // The visible holder is looked up at offset + index, while the fallback notifies
                // the adapter at index. A successful action-bar rebind skips the full row rebind.
                if (!tryUpdateVisibleHolder(listener, target, offset + index)) {
                    adapter.notifyItemChanged(index);
                }

                // The updated item is written to NewsRepository whether or not a holder was
                // rebound.
                NewsRepository.getDao().insert(target);
                break;
            case 8:
            case 11:
                removeItem(updateEvent, listener, index);
                break;
            case 10:
                // Copies state and selection only. No adapter notification follows, so the row
                // shows the change at its next bind.
                target.copyStateFrom(updateEvent.newsItem);
                target.selected = updateEvent.newsItem.selected;
                break;
            case 12:
            case 13:
                target.copyListFields(updateEvent.newsItem);
                adapter.notifyDataSetChanged();
                break;
            case 14:
                // No break: after relatedImages is replaced, the row is refreshed the same way as
                // for type 15.
                target.relatedImages = updateEvent.newsItem.relatedImages;
                // falls through
            case 15:
                adapter.notifyItemChanged(index);
                break;
            default:
                break;
        }
    }

    protected boolean tryUpdateVisibleHolder(NewsActionListener listener, NewsItem target, int index) {
        // Returns true only when the holder at index is an OfflineNewsViewHolder showing the same
        // URL (ignoring case) and has an action bar helper; that helper is then rebound with
        // target. In every other case the caller falls back to notifyItemChanged.
        if (listener != null && target != null) {
            RecyclerView.ViewHolder holder = listener.getViewHolder(index);
            if (holder instanceof OfflineNewsViewHolder) {
                OfflineNewsViewHolder newsHolder = (OfflineNewsViewHolder) holder;
                NewsItem item = newsHolder.getNewsItem();
                if (item != null && target.url.equalsIgnoreCase(item.url)) {
                    if (newsHolder.getActionBarHelper() != null) {
                        newsHolder.getActionBarHelper().bindNews(target, index);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as indexOf, but returns the item itself, or null when no URL matches.
     */
    public NewsItem findItem(NewsItem targetItem) {
        int len = adapter.getItems().size();
        for (int i = 0; i < len; i++) {
            NewsItem item = adapter.getItem(i);
            if (item != null) {
                if (item.url.equals(targetItem.url)) {
                    return item;
                }
            }
        }
        return null;
    }
}
