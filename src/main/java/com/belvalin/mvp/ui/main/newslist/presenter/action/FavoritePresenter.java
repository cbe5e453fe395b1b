/*
 * Toggles an article's favorite state and keeps the icon, the local favorites store and other
 * screens in step with it. doFavorite flips NewsItem.liked at once. Offline, it queues the change
 * in a pending list, which detach turns into stored drafts and local store writes. Online, it
 * calls the favorite API, and the callback either confirms the change with a toast and a store
 * write or puts the icon back. A confirmed change writes to the store shared by every instance and
 * posts a NewsUpdateEvent on the default EventBus.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.app.Activity;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsItemEntry;
import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.res.R;
import com.belvalin.share.NewsSourceUtils;
import com.brivotec.utils.ActivityUtils;
import com.simple.database.callback.ResultCallback2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoritePresenter extends BasePresenter<FavIconView> {

    /**
     * Static, so every FavoritePresenter reads and writes the same store and API client;
     * setFavModel swaps the store for all of them.
     */
    protected static NewsItemStore favModel = new NewsItemStore();
    protected static FavoriteApi favRepository = ApiFactory.newFavoriteApi();

    protected static OfflineFavoritePresenter offlineFavoritePresenter = new OfflineFavoritePresenter();
    /**
     * Changes made without a network, per instance; an entry equal to one already here removes it
     * instead, so toggling twice offline leaves nothing queued.
     */
    private List<NewsItemEntry> pendingFavorites = new ArrayList<>();

    protected String favAction(boolean likeStatus) {
        return likeStatus ? "fav" : "unfav";
    }

    /**
     * Each queued entry with a source and an item becomes an offline draft and a local store
     * update. Entries missing either are dropped when the list is cleared.
     */
    private void flushPendingFavorites() {
        if(CollectionUtils.isEmpty(pendingFavorites)) return;

        for(NewsItemEntry entry : pendingFavorites) {
            if (TextUtils.isEmpty(entry.getSource()) || entry.getItem() == null) continue;
            offlineFavoritePresenter.saveDraft(entry.getReadRecord(), entry.getSource());
            // The true passed here fills the inDetailPage slot of applyFavoriteState.
            applyFavoriteState(entry.getItem(), true);
        }
        pendingFavorites.clear();
    }

    /**
     * Flushing runs after super.detach(), so the icon calls it triggers see no view and return,
     * while the store writes and events still go out.
     */
    @Override
    public void detach() {
        super.detach();
        flushPendingFavorites();
        offlineFavoritePresenter.detach();
    }

    /**
     * item.liked has already been flipped when either branch reads it, so both use the state the
     * user asked for.
     */
    public void doFavorite(final NewsItem item, NewsReadRecord readRecord, final boolean inDetailPage) {
        // The flip comes first, so both paths below work with the new state. On failure the icon
        // is reverted and liked is restored.
        item.liked = !item.liked;

        if (!hasNetwork()) {
            final String action = favAction(item.liked);
            // Offline the icon and toast change at once and nothing is written to the store; that
            // happens only when the queue is flushed on detach.
            notifyFavoriteChanged(item, inDetailPage, item.liked);
            NewsItemEntry newsItemEntry = new NewsItemEntry(item, readRecord, action);

            if (pendingFavorites.contains(newsItemEntry)) {
                pendingFavorites.remove(newsItemEntry);
            } else {
                pendingFavorites.add(newsItemEntry);
            }
            return;
        }

        // The icon changes without animation before the request; the callback animates it into its
        // final state.
        updateFavIcon(item.liked, inDetailPage, false);
        if (item.liked) {
            requestFavorite(item, readRecord, inDetailPage);
            logMarkEvent();
        } else {
            requestUnfavorite(item, readRecord, inDetailPage);
        }
    }

    private void requestFavorite(final NewsItem item, NewsReadRecord readRecord, final boolean inDetailPage) {
        favRepository.addFavorite(item.url, readRecord, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean result) {
                // A callback arriving after detach does nothing, so neither the icon nor the liked
                // flag is reverted.
                if(getView() == null) return;

                if (apiResult != null) {
                    // A result code of 10020 is taken as success even though apiResult is set; any
                    // other code shows the error and reverts. A null apiResult falls back to the
                    // Boolean result.
                    if (apiResult.code == 10020) {
                        handleFavoriteResult(item, inDetailPage, true);
                    } else {
                        showError(apiResult);
                        handleFavoriteResult(item, inDetailPage, false);
                    }
                } else {
                    handleFavoriteResult(item, inDetailPage, result);
                }
            }
        });
    }

    /**
     * isTrue decides; a false or null result resets liked to false and animates the icon back to
     * its unsaved state.
     */
    protected void handleFavoriteResult(NewsItem item, boolean inDetailPage, Boolean result) {
        if (isTrue(result)) {
            showBookmarkTips(item, inDetailPage, true);
        } else {
            item.liked = false;
            updateFavIcon(false, inDetailPage, true);
        }
    }

    /**
     * Unlike requestFavorite, this callback does not check for a view, and it calls showError
     * after every outcome, including success.
     */
    private void requestUnfavorite(final NewsItem item, NewsReadRecord readRecord, final boolean inDetailPage) {
        favRepository.removeFavorite(item.url, readRecord, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean result) {
                handleUnfavoriteResult(item, inDetailPage, result);
                showError(apiResult);
            }
        });
    }

    /**
     * On failure liked is set back to true, because the flip in doFavorite had cleared it.
     */
    protected void handleUnfavoriteResult(NewsItem item, boolean inDetailPage, Boolean result) {
        if (isTrue(result)) {
            showUnbookmarkTips(item, inDetailPage, true);
        } else {
            item.liked = true;
            updateFavIcon(true, inDetailPage, true);
        }
    }

    /**
     * The third argument separates a confirmed server change, which also updates the store, from
     * an offline toggle, which only updates the UI.
     */
    private void showBookmarkTips(NewsItem item, boolean inDetailPage, boolean toApplyFavState) {
        showToast(R.string.bookmark_tips);
        updateFavIcon(item.liked, inDetailPage, true);
        if (toApplyFavState) {
            applyFavoriteState(item, inDetailPage);
        }
    }

    private void showUnbookmarkTips(NewsItem item, boolean inDetailPage, boolean toApplyFavState) {
        showToast(R.string.unbookmark_tips);
        updateFavIcon(item.liked, inDetailPage, true);
        if (toApplyFavState) {
            applyFavoriteState(item, inDetailPage);
        }
    }

    /**
     * Only the item is used here; inDetailPage is passed on unchanged to the recursive call.
     */
    private void applyFavoriteState(NewsItem item, boolean inDetailPage) {
        // A sortWeight of 0 is replaced on a clone, so the caller's item keeps 0 while the stored
        // row and the event carry 1. The second pass always takes the path below.
        if (item.sortWeight == 0) {
            NewsItem newItem = item.cloneItem();
            newItem.sortWeight = 1;
            applyFavoriteState(newItem, inDetailPage);
            return;
        }

        if (item.liked) {
            // Liking inserts the item; unliking deletes by url, so url serves as the row id.
            favModel.insert(item);
        } else {
            favModel.deleteById(item.url);
        }
        // Event type 4 announces a favorite and 5 an unfavorite.
        postFavoriteEvent(item, item.liked ? 4 : 5);
    }

    private void notifyFavoriteChanged(NewsItem item, boolean inDetailPage, boolean favStatus) {
        if (favStatus) {
            showBookmarkTips(item, inDetailPage, false);
        } else {
            showUnbookmarkTips(item, inDetailPage, false);
        }
    }

    private void updateFavIcon(boolean saved, boolean isDetailLayout, boolean animate) {
        if(getView() == null) return;

        int resId;
        FavIconView favIconView;
        // Both branches use the same view and differ only in drawable: detail icons for the detail
        // page, list icons otherwise.
        if (isDetailLayout) {
            favIconView = getView();
            resId = saved ? R.drawable.detail_favorite_select_icon : R.drawable.detail_favorite_normal_icon;
        } else {
            favIconView = getView();
            resId = saved ? R.drawable.favorite_day : R.drawable.favorite_def_day_night;
        }

        favIconView.onChangeFavIcon(saved, resId, animate);
    }

    protected void postFavoriteEvent(NewsItem item, int type) {
        NewsUpdateEvent updateEvent = new NewsUpdateEvent(item);
        updateEvent.type = type;
        // The event's contextHashCode is the hosting activity's hash, or 0 when no activity is
        // found; with no context it keeps whatever default NewsUpdateEvent sets.
        if(getContext() != null) {
            final Activity activity = ActivityUtils.findActivity(getContext());
            updateEvent.contextHashCode = (activity != null) ? activity.hashCode() : 0;
        }
        EventBus.getDefault().post(updateEvent);
    }

    private void logMarkEvent() {
        FlurryAgent.logEvent("mark");
        Analytics.logMark();
    }

    /**
     * Asks the local store whether the article is saved and shows the answer on the icon with
     * animation, without a network call.
     */
    public void isNewsFavorited(String newsId, String title, final boolean isDetailLayout) {
        favModel.queryFavorited(newsId, title, new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                updateFavIcon(value.booleanValue(), isDetailLayout, true);
            }
        });
    }

    /**
     * Builds a full-read record: readRatio 1, channel taken from videoTitle, newsId from url,
     * category from contentType, plus the item's source fields.
     */
    public void doFavorite(NewsItem newsItem, boolean inDetailPage) {
        NewsReadRecord record = new NewsReadRecord();
        record.channel = newsItem.videoTitle;
        record.newsId = newsItem.url;
        record.readRatio = 1;
        record.category = newsItem.contentType;
        NewsSourceUtils.copySourceToRecord(newsItem, record);
        doFavorite(newsItem, record, inDetailPage);
    }

    /**
     * Assigns the static field, so the new store applies to every instance, not just this one.
     */
    public void setFavModel(NewsItemStore model) {
        favModel = model;
    }
}
