/*
 * Toggles an article's like state against the article API. It shows the change at once and saves
 * or reverts it when the reply arrives. The collected flag holds the like state and style holds
 * the like count that saveLikeCount writes to both stores. doLike flips the flag and sends the
 * request. LikeCallback confirms the change, re-syncs it, retries it or, after three retries,
 * rolls it back.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class LikePresenter extends BasePresenter<LikeIconView> {
    /**
     * Static, so all instances share one API client and one repository; the store constructor
     * replaces the repository for every instance.
     */
    protected static ArticleActionApi likeRepository = ApiFactory.newArticleActionApi();
    protected static NewsRepository likeModel = null;

    private DetailActionBarHost actionBar;
    /**
     * Resets on each doLike and counts retries of the latest request, since all callbacks of this
     * presenter share it.
     */
    private int retryCount = 0;

    public LikePresenter() {
        ensureLikeModel();
    }

    public LikePresenter(NewsRepository store) {
        likeModel = store;
        ensureLikeModel();
    }

    private static void ensureLikeModel() {
        if(likeModel == null) {
            likeModel = NewsRepository.getDao();
        }
    }

    private void sendLike(NewsItem item, NewsReadRecord readRecord) {
        // The state has already been flipped, so true sends a like and false an unlike.
        if (item.collected) {
            likeRepository.recordLike(readRecord, new LikeCallback(item, readRecord));
        } else {
            likeRepository.recordUnlike(readRecord, new LikeCallback(item, readRecord));
        }
    }

    protected void onLikeChanged(NewsItem item) {
        saveLikeCount(item);
        getView().onChangeLikeIcon(item, item.collected, true);

        showToast(item.collected ? R.string.like_tips : R.string.unlike_tips);

        // Type 2 announces a like and 3 an unlike. The event carries the action bar, and its
        // contextHashCode comes from the bar view's context when both exist.
        NewsUpdateEvent updateEvent = NewsUpdateEvent.create(item, item.collected ? 2 : 3);
        updateEvent.actionBar = actionBar;
        if (actionBar != null) {
            View view = actionBar.getActionBarView();
            if (view != null) {
                updateEvent.contextHashCode = view.getContext().hashCode();
            }
        }
        EventBus.getDefault().post(updateEvent);
    }

    /**
     * Rolls back a change the server never accepted: the flag flips back and style moves one step
     * the other way, e.g. collected true with style 5 becomes collected false with style 4.
     */
    protected void toggleLikeLocally(NewsItem item) {
        item.style = item.collected ? (item.style - 1) : (item.style + 1);
        item.collected = !item.collected;
        getView().onChangeLikeIcon(item, item.collected, true);
    }

    /**
     * Used when the server answers 20003: the local state is saved and the icon refreshed with no
     * toast and no event.
     */
    protected void syncLikeState(NewsItem item) {
        saveLikeCount(item);
        getView().onChangeLikeIcon(item, item.collected, true);
    }

    protected void saveLikeCount(NewsItem item) {
        // Updates the repository row whose id equals url and writes style into the like_count
        // column of the news item store.
        likeModel.update(item, "id=?", new String[]{item.url});
        NewsItemStore.getDao().updateColumn(item, "like_count", item.style);
    }

    public void doLike(NewsItem item, String sourceType) {
        // With no network nothing changes, not even the flag.
        if (!hasNetwork()) {
            showToast(R.string.no_network);
            return;
        }

        retryCount = 0;
        item.collected = !item.collected;
        NewsReadRecord readRecord = NewsReadRecord.fromNewsItem(item);
        if (!TextUtils.isEmpty(sourceType)) {
            readRecord.extras.putString("source", sourceType);
        }

        // The icon updates without animation here; the callback animates the confirmed or reverted
        // state.
        getView().onChangeLikeIcon(item, item.collected, false);
        sendLike(item, readRecord);
    }

    public void isLikeNews(NewsItem item) {
        if(getView() != null) {
            // Shows the flag the item already holds and passes no item to the view.
            getView().onChangeLikeIcon(null, item.collected, true);
        }
    }

    public void setActionBar(DetailActionBarHost actionBar) {
        this.actionBar = actionBar;
    }

    private class LikeCallback implements BooleanCallback {
        NewsItem likedItem;
        NewsReadRecord record;

        public LikeCallback(NewsItem news, NewsReadRecord record) {
            this.likedItem = news;
            this.record = record;
        }

        @Override
        public void onComplete(ApiResult apiResult, Boolean result) {
            // Without a view or context the reply is dropped: no retry, no rollback and no error
            // shown.
            if(getView() == null || getContext() == null) return;

            if (result != null && result.booleanValue()) {
                onLikeChanged(likedItem);
            } else if (apiResult != null && apiResult.code == 20003) {
                syncLikeState(likedItem);
            } else {
                // retry up to three times, then revert the local like state
                if (retryCount < 3) {
                    sendLike(likedItem, record);
                    retryCount++;
                } else {
                    toggleLikeLocally(likedItem);
                }
            }
            // showError runs after every outcome, success included.
            showError(apiResult);
        }
    }
}
