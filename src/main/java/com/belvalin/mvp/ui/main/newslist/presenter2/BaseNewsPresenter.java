/*
 * Keeps the shared list logic for a news feed screen. Incoming items are filtered to the current
 * category, optionally stripped of items already shown, and then added to the view's adapter at
 * the head or the tail. A single reused "last read position" marker is kept at the head. It also
 * stores items through a repository obtained in attach, deletes reported items from the cache,
 * updates audio comment counts, and fills an empty list with skeleton rows. attach must run before
 * any method that touches newsDatabase, and the broadcast receiver it registers is only
 * unregistered in detach.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.comment.Comment;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseNewsPresenter extends BasePresenter<NewsListView> {

    public static final String FONT_SIZE_CHANGE_ACTION = "com.belvalin.fontsize.change";
    protected String category = "";
    protected NewsRepository newsDatabase = null;
    protected volatile AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Created on first use by getPlaceholderItem and reused after that, so contains and remove
     * calls on the list find the same marker instance.
     */
    protected NewsItem placeholderItem;

    protected boolean isVideoBottomTab;

    /**
     * Any local broadcast matching FONT_SIZE_CHANGE_ACTION redraws the whole adapter; it is
     * registered in attach and unregistered in detach.
     */
    private BroadcastReceiver fontSizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFontSizeChanged();
        }
    };
    /**
     * Set once the skeleton rows are added, so showPlaceHolderItems adds them at most once;
     * nothing in this class resets it.
     */
    public boolean isPlaceHolderShowed = false;

    /**
     * When this is false, removeExistNews leaves incoming lists untouched, so items already shown
     * can be added again.
     */
    protected boolean shouldRemoveExisting = false;

    protected boolean localNews = false;

    /**
     * Removes in place every non-null item whose source differs from category, and leaves null
     * items in the list. An empty category filters nothing. For example, with category "sports",
     * items with sources "sports" and "tech" leave only the first.
     */
    protected void filterByCategory(List<NewsItem> news) {
        if (news == null || news.size() == 0 || TextUtils.isEmpty(category)) {
            return;
        }
        Iterator<NewsItem> iter = news.iterator();
        while (iter.hasNext()) {
            NewsItem newsItem = iter.next();
            if (newsItem != null && !newsItem.source.equals(category)) {
                iter.remove();
            }
        }
    }

    protected NewsRepository getNewsDatabase() {
        return NewsRepository.getDao();
    }

    /**
     * Prepends the news, then chooses the view update from the new first item. If that item is
     * missing or is not a video-tab item, the view is told how many rows were added; otherwise
     * only the refresh stops. news.size() is read after addNewsToHead has filtered the list in
     * place, so it counts only the surviving items.
     */
    protected void onNewsReceived(List<NewsItem> news) {
        if (CollectionUtils.isEmpty(news)) {
            return;
        }

        if (getView() == null) {
            return;
        }

        addNewsToHead(news);
        BaseListAdapter<NewsItem, ?> adapter = getView().getAdapter();

        NewsItem firstItem = adapter.getFirstItem();
        if (firstItem == null || !firstItem.tabVideo) {
            getView().updateItem(news.size());
        } else {
            getView().stopRefresh();
        }
    }

    /**
     * Removes every copy of the marker, then puts one back at index 0 unless the list is now
     * empty. Nothing happens when no items are being added. For example, [A, marker, B] with 3
     * items added becomes [marker, A, B].
     */
    protected void ensurePlaceholderAtHead(List<NewsItem> items, int itemsAdded) {
        if (itemsAdded <= 0) {
            return;
        }

        NewsItem placeholder = getPlaceholderItem();

        while (items.contains(placeholder)) {
            items.remove(placeholder);
        }

        if (items.size() <= 0) {
            return;
        }

        items.add(0, placeholder);
    }

    /**
     * Filters and de-duplicates newNews in place before touching the adapter. The marker is
     * therefore only placed when the adapter already had rows and at least one new item remains.
     * For example, if all incoming items are duplicates, newNews.size() is 0 and the marker is
     * left alone.
     */
    public void addNewsToHead(List<NewsItem> newNews) {
        if (getView() == null) {
            return;
        }
        if (newNews == null) {
            return;
        }
        filterByCategory(newNews);
        BaseListAdapter<NewsItem, ?> adapter = getView().getAdapter();
        List<NewsItem> currentItems = adapter.getItems();
        removeExistNews(newNews, currentItems);
        if (isNonEmpty(currentItems.size())) {
            ensurePlaceholderAtHead(currentItems, newNews.size());
        }
        adapter.addItemsFirst(newNews);
        // Type 4 marks the "last read position" item
        if (currentItems.size() > 0 &&
                currentItems.get(0).type == 4) {
            // The marker is still first here, so nothing was added ahead of it; it is dropped so
            // the list does not open with it.
            currentItems.remove(getPlaceholderItem());
        }
    }

    /**
     * Uses the same filtering and de-duplication as addNewsToHead, but adds at the tail and never
     * touches the marker.
     */
    public void appendNews(List<NewsItem> newNews) {
        if (getView() == null || getView().getAdapter() == null) {
            return;
        }
        filterByCategory(newNews);
        BaseListAdapter<NewsItem, ?> adapter = getView().getAdapter();
        removeExistNews(newNews, adapter.getItems());
        adapter.addItems(newNews);
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        // The repository is only obtained here, so cacheNews, the delete methods and
        // onPostAudioCommentSuccess depend on attach having run first.
        newsDatabase = getNewsDatabase();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(fontSizeReceiver,
                new IntentFilter(FONT_SIZE_CHANGE_ACTION));
    }

    protected BaseListAdapter<NewsItem, ?> getNewsAdapter() {
        if (getView() == null) {
            return null;
        }
        return getView().getAdapter();
    }


    /**
     * Saves the items one at a time, and only while online and when the list is non-empty.
     */
    protected void cacheNews(List<NewsItem> news) {
        if (!networkMonitor.isOnline() || !CollectionUtils.isNotEmpty(news)) {
            return;
        }
        for (NewsItem newsItem : news) {
            newsDatabase.saveItem(newsItem);
        }
    }

    protected boolean isNonEmpty(int size) {
        return size > 0;
    }

    protected List<NewsItem> getNewsList() {
        // Without an adapter this returns an immutable empty list, so callers must not add to the
        // result in that case.
        return getNewsAdapter() != null ? getNewsAdapter().getItems() : Collections.<NewsItem>emptyList();
    }


    public void clearPlaceHolderItems() {
        BaseListAdapter<NewsItem, ?> adapter = getNewsAdapter();
        if (adapter instanceof NewsListAdapter) {
            ((NewsListAdapter) adapter).clearIfPlaceholder();
        }
    }

    /**
     * Reuses one instance but resets its title, url and type on every call, so any changes to
     * those fields are overwritten. Type 4 is the value addNewsToHead checks at the head.
     */
    protected NewsItem getPlaceholderItem() {
        if (placeholderItem == null) {
            placeholderItem = NewsItem.create();
        }
        placeholderItem.title = getString(R.string.last_read_position);
        placeholderItem.url = "no-id-mark";
        placeholderItem.type = 4;

        return placeholderItem;
    }

    /**
     * Always removes the item from the feed cache; the second store is only cleared for liked
     * items. Both deletes use the item's url as the id.
     */
    public void deleteAfterReport(NewsItem reportedItem) {
        deleteNewsFromCache(reportedItem);

        if (reportedItem.liked) {
            NewsItemStore.getDao().delete("id=?", new String[]{reportedItem.url});
        }
    }

    public void deleteNewsFromCache(NewsItem item) {
        newsDatabase.delete("id=?", new String[]{item.url});
    }

    @Override
    public void detach() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fontSizeReceiver);
        super.detach();
    }

    void onFontSizeChanged() {
        getView().getAdapter().notifyChanged();
    }

    /**
     * Links the posted comment to the item at position through the item's url. playCount goes up
     * on every call, even when the comment is already present, but the comment is only added if it
     * is not already in the list. parentId is then set again on every comment, and the item is
     * written back to the repository. A missing adapter or item does nothing.
     */
    public void onPostAudioCommentSuccess(int position, Comment comment) {
        if (getNewsAdapter() == null) {
            return;
        }

        NewsItem newsItem = getNewsAdapter().getItem(position);
        if (newsItem == null) {
            return;
        }

        comment.parentId = newsItem.url;
        newsItem.playCount++;
        Log.e("", "### 更新语音评论数量: " + newsItem.playCount);

        if(newsItem.comments == null){
            newsItem.comments = new ArrayList<>();
        }
        if (!newsItem.comments.contains(comment)) {
            newsItem.comments.add(comment);
        }

        for (Comment c : newsItem.comments) {
            c.parentId = newsItem.url;
        }

        newsDatabase.updateItem(newsItem);
    }

    public void removeExistNews(List<NewsItem> newsList, List<NewsItem> currentList) {
        if (currentList == null) {
            return;
        }
        if (newsList == null) {
            return;
        }
        if (shouldRemoveExisting)
            newsList.removeAll(currentList);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIsVideoBottomTab(boolean isVideoBottomTab) {
        this.isVideoBottomTab = isVideoBottomTab;
    }

    public void setLocalNews(boolean localNews) {
        this.localNews = localNews;
    }

    /**
     * Only acts when the adapter holds nothing but headers, and then adds six skeleton rows. For
     * example, with 1 header and getCount() equal to 1 the rows are added; with any real row
     * present nothing happens.
     */
    public void showPlaceHolderItems() {
        if (isPlaceHolderShowed) {
            return;
        }
        BaseListAdapter<NewsItem, ?> adapter = getNewsAdapter();
        if (adapter == null || adapter.getCount() != adapter.getHeaderCount()) {
            return;
        }

        List<NewsItem> placeHolderItems = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            placeHolderItems.add(NewsItem.createPlaceholder());
        }
        adapter.addItems(placeHolderItems);
        isPlaceHolderShowed = true;
    }

}
