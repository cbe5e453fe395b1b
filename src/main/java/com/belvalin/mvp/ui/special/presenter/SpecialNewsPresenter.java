/*
 * Loads a topic's news in two steps: the stored items come from the DAO first, then the topic is
 * fetched and the fresh items are merged with the stored ones by url. The merged list goes to the
 * view and is written back to storage. An empty fetch shows an empty list instead and saves
 * nothing. Results are dropped whenever getView() returns null.
 */
package com.belvalin.mvp.ui.special.presenter;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.net.ApiResult;
import com.belvalin.beans.NewsItem;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.dialog.misc.ShareDialog;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.special.view.SpecialNewsView;
import com.belvalin.callback.ListCallback;

import java.util.Collections;
import java.util.List;

public class SpecialNewsPresenter extends BasePresenter<SpecialNewsView> {

    private ShareDialog shareDialog;

    private void showNews(List<NewsItem> newsItems) {
        if (getView() != null) {
            getView().showNews(newsItems);
        }
    }

    private void fetchSpecialNews(final List<NewsItem> cachedNews, NewsItem newsItem) {
        NewsRepository.getDao().loadTopic(newsItem, new ListCallback() {
            @Override
            public void onResult(ApiResult result, List<NewsItem> newsItems) {
                if (CollectionUtils.isNotEmpty(newsItems)) {
                    mergeNews(newsItems, cachedNews);
                } else {
                    showNews(Collections.emptyList());
                }
            }
        });
    }

    private void mergeNews(List<NewsItem> newsItems, List<NewsItem> cachedNews) {
        boolean hasCached = CollectionUtils.isNotEmpty(cachedNews);
        // Each fresh item is tagged as special. Where a stored item has the same url, its fields
        // are copied in but the fetched type is put back, so the server decides how the row is
        // drawn. If several stored items match, the last one wins.
        for (NewsItem newsItem : newsItems) {
            newsItem.source = "special";

            if (hasCached) {
                for (int i = 0; i < cachedNews.size(); i++) {
                    NewsItem cachedNewsItem = cachedNews.get(i);

                    int type = newsItem.type;
                    if (newsItem.url.equals(cachedNewsItem.url)) {
                        newsItem.copyFrom(cachedNewsItem);
                        if (newsItem.type != type) {
                            newsItem.type = type;
                        }
                    }
                }
            }

        }

        // The view gets the list first, and saving follows with the same item objects.
        showNews(newsItems);
        saveNews(newsItems);
    }

    private void saveNews(List<NewsItem> newsItems) {
        // Online, each stored item is updated on its own. Offline, they are updated together in
        // one serial task.
        if (networkMonitor.isOnline()) {
            for (NewsItem newsItem : newsItems) {
                NewsRepository.getDao().updateItem(newsItem);
            }
        } else {
            NewsRepository.getDao().saveAll(newsItems);
        }
    }

    /**
     * Loads the stored topic news first, then fetches the topic and merges the two.
     */
    public void loadSpecialNews(final NewsItem newsItem) {
        NewsRepository.getDao().loadSpecial(new NewsListCallback() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                fetchSpecialNews(newsItems, newsItem);
            }
        });
    }

    public void showShareDialog(NewsItem item) {
        if (item == null) {
            return;
        }

        // A second tap while a share dialog is showing does nothing, so dialogs never stack.
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }

        shareDialog = new ShareDialog(getContext(), item);
        shareDialog.show();
    }
}
