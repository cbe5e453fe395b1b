/*
 * Loads the body of a news item for the detail view, choosing between the item as passed, the
 * local repository and the network, and reports reads, shares, push openings and related-article
 * requests. fetchNewsContent picks a path by item type, and each path that produces content ends
 * in deliverContent, which hands the item to the view and marks it read in the repository. Read
 * logging goes through the static sendReadLogOnly, which queues the item in NewsCacheCleaner when
 * offline or when the background load returns no detail. Favorite, like and share work goes to a
 * NewsActionPresenter and web-view images go to a DetailImageLoader; both are attached and
 * detached together with this presenter. Image requests for collapsed hot articles wait in
 * pendingImages until loadCacheImage replays them.
 */
package com.belvalin.mvp.ui.newsdetail.presenter2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivotec.utils.ToastUtils;
import com.brivotec.bridge.JsCallback;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.helper.NewsCacheCleaner;
import com.belvalin.mvp.ui.newsdetail.utils.DetailImageLoader;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.api.FeedApi;
import com.belvalin.api.PushApi;
import com.belvalin.p.news.ReadTracker;
import com.belvalin.R;
import com.simple.database.callback.ResultCallback2;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsDetailPresenter extends BasePresenter<NewsDetailView> {
    /**
     * Both are static so that the static helpers sendReadLogOnly and updateLikeStatus can use them
     * without a presenter instance; every presenter shares them.
     */
    private static NewsRepository newsCache = NewsRepository.getDao();
    private static FeedApi newsApi = ApiFactory.newFeedApi();
    private ArticleActionApi statisticsApi = ApiFactory.newArticleActionApi();
    private NewsActionPresenter actionPresenter = new NewsActionPresenter();
    private PushApi pushApi = new PushApi();
    private DetailImageLoader imageLoader = new DetailImageLoader();
    /**
     * Keyed by the image info string, so a second request for the same image replaces the earlier
     * callback. detach clears it and sets it to null.
     */
    private HashMap<String, JsCallback> pendingImages = new HashMap<>();

    /**
     * Copies the list item's news_source extra, defaulting to "main", onto the cached detail, so
     * the read log sent for the detail records where the user opened it from.
     */
    private void logReadWithSource(final NewsItem newsItem, final NewsItem detail) {
        String source = newsItem.extras.getString("news_source", "main");
        detail.extras.putString("news_source", source);
        sendReadLogOnly(detail);
    }

    /**
     * Nothing happens when the view is gone. In that case the item is neither flagged read nor
     * written through markRead.
     */
    private void deliverContent(final NewsItem newsItem) {
        if (getView() != null) {
            getView().onFetchedNewsContent(newsItem);
            newsItem.read = true;
            newsCache.markRead(newsItem);
        }
    }

    /**
     * When offline the view gets null, the same signal requestContent sends when the load fails.
     */
    private void fetchOrFail(NewsItem newsItem) {
        if (hasNetwork()) {
            this.requestContent(newsItem);
        } else if (getView() != null) {
            getView().onFetchedNewsContent(null);
        }
    }

    /**
     * Only video items are logged. The source stored is whatever NewsActionBar.actionFor returns
     * for this item with false as its first argument.
     */
    private void logReadForSource(NewsItem newsItem) {
        if (NewsItem.isVideoType(newsItem)) {
            String source = NewsActionBar.actionFor(false, newsItem);
            newsItem.extras.putString("news_source", source);
            sendReadLogOnly(newsItem);
        }
    }

    /**
     * The fetched detail takes the requested item's source before it is shown and saved. The early
     * return means nothing, not even showError, runs once the view is detached.
     */
    private void requestContent(final NewsItem newsItem) {
        newsApi.loadArticleAsync(newsItem, new ResponseCallback<NewsItem>() {
            @Override
            public void onResponse(ApiResult apiResult, NewsItem result) {
                if (getView() == null) {
                    return;
                }

                if (result == null) { // result == null 接口异常
                    getView().onFetchedNewsContent(null);
                } else {
                    result.source = newsItem.source;
                    deliverContent(result);
                    newsCache.saveDetail(result);

                    // 收藏的情况
                    if (newsItem.liked) {
                        // Liked items also go into NewsItemStore, and an update event of type 9 is
                        // posted with the fresh detail.
                        NewsItemStore.getDao().saveItem(result);
                        NewsUpdateEvent event = NewsUpdateEvent.create(result, 9);
                        EventBus.getDefault().post(event);
                    }
                }
                showError(apiResult);
            }
        });
    }

    private static void postReadEvent(final NewsItem newsItem) {
        NewsUpdateEvent event = NewsUpdateEvent.create(newsItem, 13);
        EventBus.getDefault().post(event);
    }

    /**
     * 真正读取并且记录json数据
     */
    public static void sendReadLogOnly(final NewsItem newsItem) {
        // The online check goes through the application components rather than hasNetwork, because
        // this method is static and has no attached context.
        if (!BelvaLinApp.getInstance().getComponents().isOnline()) {
            NewsCacheCleaner.getInstance().saveNewsItem(newsItem);
            return;
        }

        newsApi.loadArticleBackground(newsItem, new ResponseCallback<NewsItem>() {
            @Override
            public void onResponse(ApiResult apiResult, NewsItem result) {
                // Only a non-null result with a detail gets the original url and source and posts
                // the read event. A null result or one without a detail queues the original item
                // instead.
                if (result != null && !result.isDetailEmpty()) {
                    result.url = newsItem.url;
                    result.source = newsItem.source;
                    postReadEvent(result);
                } else {
                    NewsCacheCleaner.getInstance().saveNewsItem(newsItem);
                }
            }
        });
    }

    /**
     * The record is stamped with the current time and 1.0F, and the target and source travel in
     * the bundle. A new ArticleActionApi is built because the static method cannot reach
     * statisticsApi.
     */
    public static void sendShareStatistics(NewsItem newsItem, int wordsCount, String target, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        bundle.putString("source", source);

        NewsReadRecord record = ReadTracker.buildRecord(newsItem, wordsCount, System.currentTimeMillis(), 1.0F, bundle);
        new ArticleActionApi().recordShare(record);
    }

    /**
     * A null item is ignored. The repository is always updated, and liked items are also saved to
     * NewsItemStore. Unliked items are not removed from it here.
     */
    public static void updateLikeStatus(NewsItem newsItem) {
        if (newsItem != null) {
            newsCache.updateItem(newsItem);
            if (newsItem.liked) {
                NewsItemStore.getDao().saveItem(newsItem);
            }
        }
    }

    /*
       基类
    */

    @Override
    public void attach(Context context, NewsDetailView newsDetailView) {
        // The helpers are attached with the same context and view, so they report to the detail
        // view directly.
        super.attach(context, newsDetailView);
        actionPresenter.attach(context, newsDetailView);
        imageLoader.attach(context, newsDetailView);
    }

    @Override
    public void detach() {
        super.detach();
        actionPresenter.detach();
        imageLoader.detach();
        pendingImages.clear();
        // Because the map becomes null, loadImageForWebView and loadCacheImage must not be called
        // after detach, and attach does not recreate it.
        pendingImages = null;
    }

    /*
        子业务拆分
     */

    public void doFavorite(NewsItem newsItem, NewsReadRecord record, boolean isFavorited) {
        actionPresenter.doFavorite(newsItem, record, isFavorited);
    }

    public void doLike(NewsItem newsItem, String source) {
        actionPresenter.doLike(newsItem, source);
    }

    /**
     * When offline the callback gets null at once. When online only a non-null result reaches the
     * callback and is saved, so a failed load never calls it. The view is not involved.
     */
    public void fetchFromNet(final NewsItem newsItem, final ResultCallback2<NewsItem> callback) {
        if (hasNetwork()) {
            newsApi.loadArticleAsync(newsItem, new ResponseCallback<NewsItem>() {
                @Override
                public void onResponse(ApiResult apiResult, NewsItem result) {
                    if (result != null && callback != null) {
                        callback.onResult(result);
                        newsCache.saveDetail(result);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * The branches are checked in order. Type 19 items are shown as passed without any load and
     * are logged, then their type is reset to contentType, so a later call takes another branch.
     * Collapsed video items are shown as passed. Restricted items skip the cache and go to the
     * network. All others use the cached detail if its text is non-empty and fall back to the
     * network otherwise.
     */
    public void fetchNewsContent(final NewsItem newsItem) {
        if (newsItem.type == 19) {
            deliverContent(newsItem);
            sendReadLogOnly(newsItem);
            newsItem.resetType(newsItem.contentType);
        } else if (NewsItem.isVideoType(newsItem) && !newsItem.isExpanded()) {
            logReadForSource(newsItem);
            deliverContent(newsItem);
        } else if (newsItem.restricted) {
            fetchOrFail(newsItem);
        } else {
            newsCache.loadDetail(newsItem, new ResultCallback2<NewsItem>() {
                @Override
                public void onResult(NewsItem result) {
                    if (result == null || TextUtils.isEmpty(result.getDetailText())) {
                        fetchOrFail(newsItem);
                    } else {
                        deliverContent(result);
                        logReadWithSource(newsItem, result);
                    }
                }
            });
        }
    }

    public void fetchNewsContentOnly(final NewsItem newsItem, final ResultCallback2<NewsItem> callback) {
        // Looks up the row whose id equals the item's url. Only the first row is used, and only if
        // its detail text is non-empty; otherwise the network path runs. The item is not marked
        // read here.
        newsCache.query("id=?", new String[]{newsItem.url}, new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> result) {
                if (result != null && result.size() > 0) {
                    NewsItem item = result.get(0);
                    if (!TextUtils.isEmpty(item.getDetailText())) {
                        if (callback != null) {
                            callback.onResult(item);
                        }
                        return;
                    }
                }

                fetchFromNet(newsItem, callback);
            }
        });
    }

    public void fetchRelativeNews(NewsItem newsItem) {
        // When offline, the toast and the empty list appear only if attached, but the method
        // returns either way.
        if (!this.hasNetwork()) {
            if (isAttached()) {
                ToastUtils.show(getContext().getApplicationContext(), R.string.no_network);
                getView().onFetchedRelativeNews(Collections.EMPTY_LIST);
            }
            return;
        }

        if (!isAttached()) {
            return;
        }

        // Non-articles get an empty list with no request. When LanguageManager reports enabled,
        // ads and tabs do too.
        if (!newsItem.isArticle()) {
            getView().onFetchedRelativeNews(Collections.emptyList());
        } else if (LanguageManager.getInstance().isEnabled(getContext()) && (newsItem.isAd() || newsItem.isTab())) {
            getView().onFetchedRelativeNews(Collections.emptyList());
        } else {
            newsApi.loadArticleExtras(newsItem, new ListCallback() {
                @Override
                public void onResponse(ApiResult apiResult, List<NewsItem> data) {
                    if (getView() == null) {
                        return;
                    }

                    if (isAttached()) {
                        getView().onFetchedRelativeNews(data);
                    }
                    showError(apiResult);
                }
            });
        }
    }

    public void handNewsWithPreload(final NewsItem newsItem) {
        try {
            // Only items with a detail whose detail JSON flags news_preload are updated. Any
            // exception is swallowed, so the item is left unchanged.
            if (!newsItem.isDetailEmpty() && newsItem.getDetailJson().optBoolean("news_preload")) {
                // The flag is removed before the save, so the stored detail no longer carries it
                // and a later call with that detail changes nothing.
                newsItem.removeDetailKey("news_preload");
                newsCache.saveDetail(newsItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void isLiked(final NewsItem newsItem) {
        actionPresenter.isLikeNews(newsItem);
    }

    public void isNewsFavorited(String id, String language, boolean isHot) {
        actionPresenter.isNewsFavorited(id, language, isHot);
    }

    public void loadCacheImage() {
        // Each held request is passed to the image loader, and then the map is emptied so no
        // request is replayed twice.
        if (pendingImages.size() > 0) {
            Set<Map.Entry<String, JsCallback>> entrySet = pendingImages.entrySet();
            for (Map.Entry<String, JsCallback> entry : entrySet) {
                String imageInfo = entry.getKey();
                JsCallback callback = entry.getValue();
                imageLoader.loadImage(imageInfo, callback);
            }
            pendingImages.clear();
        }
    }

    public void loadImageForWebView(boolean isExpanded /*正文是否展开*/, NewsItem newsItem, String imageInfo, JsCallback callback) {
        // A request is held only when the body is collapsed and the item is hot, not a tab and not
        // an ad. For example, an image of a collapsed hot article waits until loadCacheImage,
        // while the same image after expanding loads at once.
        if (!isExpanded
                && !newsItem.isTab()
                && !newsItem.isAd()
                && newsItem.isHot) {
            pendingImages.put(imageInfo, callback);
        } else {
            imageLoader.loadImage(imageInfo, callback);
        }
    }

    public void sendPushNewsId(final PushNewsItem pushNewsItem) {
        // A null item is ignored and an offline report is queued. Online, the item is queued when
        // the result is null or false, unless the response code is 20002.
        if (pushNewsItem == null) {
            return;
        }

        if (!hasNetwork()) {
            NewsCacheCleaner.getInstance().savePushNewsItem(pushNewsItem);
            return;
        }

        pushApi.reportNotification(pushNewsItem, new BooleanCallback() {
            @Override
            public void onResponse(ApiResult apiResult, Boolean result) {
                // 返回20002和true都不做缓存
                if (apiResult != null
                        && apiResult.code == 20002) {
                    //不做缓存, 不重复上传
                } else if (result == null || !result) {
                    NewsCacheCleaner.getInstance().savePushNewsItem(pushNewsItem);
                }
            }
        });
    }

    /**
     * 统计推送消息
     */
    public void sendPushNewsId(String newsId, String openTime, String openType, String notification) {
        // The arguments land in fields with different names: newsId in subtitle, notification in
        // pushAction, openType in imageUrl and openTime in pushType.
        PushNewsItem pushNewsItem = PushNewsItem.newInstance();
        pushNewsItem.subtitle = newsId;
        pushNewsItem.pushAction = notification;
        pushNewsItem.imageUrl = openType;
        pushNewsItem.pushType = openTime;
        sendPushNewsId(pushNewsItem);
    }

    public void shareStatistics(NewsReadRecord record) {
        statisticsApi.recordShare(record);
    }

    public void shareToMorePlatforms(NewsItem newsItem) {
        actionPresenter.shareToMorePlatforms(newsItem);
        // Set after the share is delegated, on the caller's object only; nothing here saves it.
        newsItem.starred = true;
    }

    public void updateFavNewsContent(NewsItem newsItem) {
        // Only the repository is updated; unlike updateLikeStatus, NewsItemStore is not touched.
        newsCache.updateItem(newsItem);
    }
}
