/*
 * Supplies the favorites list from two sources: a local NewsItemStore read first, and the
 * favorites API for refreshes and paging. Server results are merged into the adapter, so listed
 * items keep their local state and only unseen items are added and saved locally. When the
 * presenter detaches, stored items beyond the first 100 listed are deleted. The view may detach at
 * any time, so each callback checks getView before using it.
 */
package com.belvalin.mvp.ui.favorite.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.main.newslist.presenter2.BaseNewsPresenter;
import com.belvalin.callback.ListCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.statistics.Analytics;
import com.simple.database.callback.ResultCallback2;

import java.util.List;

public class FavNewsPresenter extends BaseNewsPresenter {
    NewsItemStore favoriteStore;
    FavoriteApi newsRepository;

    public FavNewsPresenter() {
        this.favoriteStore = new NewsItemStore();
        this.newsRepository = ApiFactory.newFavoriteApi();
    }

    /**
     * Remaps two item types, 22 to 15 and 40 to 39, and tags every item with the "favorite" source
     * before store results are added to the list.
     */
    private void markAsFavorite(List<NewsItem> items) {
        for (NewsItem item : items) {
            if (item.type == 22) {
                item.type = 15;
            }

            if (item.type == 40) {
                item.type = 39;
            }

            item.source = "favorite";
            item.setNewsSource("favorite");
        }
    }

    private void mergeServerNews(List<NewsItem> newsList) {
        if (this.getView() != null && !CollectionUtils.isEmpty(newsList)) {
            final BaseListAdapter listAdapter = this.getView().getAdapter();
            if (listAdapter == null) {
                return;
            }

            List<NewsItem> existingItems = listAdapter.getItems();
            for (NewsItem item : newsList) {
                item.liked = true;
                item.source = "favorite";
                item.setNewsSource("favorite");

                // Matching uses the items' equals, so a server item counts as known when an equal
                // item is already listed.
                int index = existingItems.indexOf(item);
                if (index < 0) {
                    // Unknown items get sort weight 0 and stay in newsList so they are added
                    // below.
                    item.sortWeight = 0;
                    continue;
                }

                NewsItem existingItem = existingItems.get(index);
                // Only a listed item with detail text is synced, in both directions: the server
                // copy takes its state and sort weight, and the listed item takes the server's
                // style and version.
                if (!TextUtils.isEmpty(existingItem.getDetailText())) {
                    item.copyStateFrom(existingItem);
                    item.sortWeight = existingItem.sortWeight;
                    existingItem.style = item.style;
                    existingItem.version = item.version;
                    // 更新本地收藏夹的点赞数和评论数
                    NewsItemStore.getDao().updateColumn(item, "like_count", item.style);
                    NewsItemStore.getDao().updateColumn(item, "comment_count", item.version);
                }
            }

            // Removing every listed item by equality leaves only new ones, so nothing already
            // shown is added or stored twice.
            newsList.removeAll(existingItems);
            listAdapter.addItems(newsList);
            saveNewsLocally(newsList);
        }
    }

    private void saveNewsLocally(List<NewsItem> newsList) {
        if (CollectionUtils.isNotEmpty(newsList)) {
            this.favoriteStore.insertAll(newsList);
        }
    }

    private String getLastNewsId() {
        if (this.getView() != null && this.getView().getAdapter() != null) {
            int pos = this.getView().getAdapter().getSize() - 1;
            if (pos < 0) {
                return "";
            } else {
                // The last item's userGroup value is the paging tag for loadOlderNewsFromServer;
                // an empty list or a missing view gives the empty string, which stops paging.
                return ((NewsItem) this.getView().getAdapter().getItem(pos)).userGroup;
            }
        } else {
            return "";
        }
    }

    private void trimOldNews() {
        if (this.getView() != null && this.getView().getAdapter() != null) {
            List<NewsItem> items = this.getView().getAdapter().getItems();
            int size = items.size();
            if (size > 100) {
                // Items from index 100 on are deleted from the store only, so 130 listed items
                // leave 100 stored while the adapter still holds all 130.
                List<NewsItem> needDeleteItems = items.subList(100, size);
                this.favoriteStore.deleteItems(needDeleteItems);
            }
        }
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        this.shouldRemoveExisting = true;
    }

    @Override
    public void detach() {
        this.trimOldNews();
        super.detach();
    }

    public void fetchFromServer() {
        // Without network the refresh spinner is stopped and no request is made.
        if (!this.hasNetwork()) {
            if (this.getView() != null) {
                this.getView().stopRefresh();
            }
            return;
        }

        if (this.getView() != null) {
            this.getView().startRefresh();
        }

        this.newsRepository.listFavorites(new ListCallback() {
            @Override
            public void onComplete(ApiResult result, List<NewsItem> newsItems) {
                if (FavNewsPresenter.this.getView() != null) {
                    FavNewsPresenter.this.clearPlaceHolderItems();
                    FavNewsPresenter.this.getView().stopRefresh();
                    Analytics.getInstance().onFavoritesRefreshed();
                    // A null list ends the callback here, so showError and hideLoadingMore are
                    // skipped; the spinner was already stopped above.
                    if (newsItems == null) {
                        return;
                    }

                    FavNewsPresenter.this.mergeServerNews(newsItems);
                    FavNewsPresenter.this.showError(result);
                    FavNewsPresenter.this.getView().stopRefresh();
                    FavNewsPresenter.this.getView().hideLoadingMore();
                }
            }
        });
    }

    public void loadFavoriteNews() {
        if (this.getView() != null) {
            this.getView().startRefresh();
        }

        this.favoriteStore.loadAll(new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> result) {
                if (FavNewsPresenter.this.getView() != null) {
                    // A non-empty store stops the spinner at once, while an empty one falls back
                    // to a server fetch that handles the spinner itself; the store result is added
                    // to the head either way.
                    if (CollectionUtils.isNotEmpty(result)) {
                        FavNewsPresenter.this.getView().stopRefresh();
                        FavNewsPresenter.this.clearPlaceHolderItems();
                    } else {
                        FavNewsPresenter.this.fetchFromServer();
                    }

                    FavNewsPresenter.this.markAsFavorite(result);
                    FavNewsPresenter.this.addNewsToHead(result);
                }
            }
        });
    }

    public void loadOlderNewsFromServer() {
        String lastNewsId = this.getLastNewsId();
        // Paging needs both a tag from the last listed item and network; otherwise only the
        // load-more footer is hidden.
        if (!TextUtils.isEmpty(lastNewsId) && this.hasNetwork()) {
            this.newsRepository.listFavoritesByTag(lastNewsId, new ListCallback() {
                @Override
                public void onComplete(ApiResult result, List<NewsItem> newsItems) {
                    if (FavNewsPresenter.this.getView() != null) {
                        // An empty page still hides the footer and reports any error.
                        if (CollectionUtils.isNotEmpty(newsItems)) {
                            FavNewsPresenter.this.mergeServerNews(newsItems);
                        }

                        FavNewsPresenter.this.getView().hideLoadingMore();
                        FavNewsPresenter.this.showError(result);
                    }
                }
            });
        } else {
            if (this.getView() != null) {
                this.getView().hideLoadingMore();
            }
        }
    }
}
