/*
 * Specializes the shared news-list presenter for the subscription feed, so that each non-empty
 * batch added at the head replaces the subscription news held in the adapter and in the database.
 */
package com.belvalin.mvp.ui.main.subscribe;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.presenter2.NewsListPresenter;

import java.util.List;

class SubscribeMediaNewsPresenter extends NewsListPresenter {

    public SubscribeMediaNewsPresenter() {
    }

    @Override
    public void addNewsToHead(List<NewsItem> newsList) {
        // A null or empty batch keeps the current list. Clearing also waits until an adapter
        // exists.
        if (getNewsAdapter() != null && CollectionUtils.isNotEmpty(newsList)) {
            // 订阅新闻 down 到 head 的时候，需要先清空本地列表到
            clearAllSubscribeNews();
        }
        super.addNewsToHead(newsList);
    }

    public void clearAllSubscribeNews() {
        getNewsAdapter().clearItems();
        newsDatabase.delete("category=?", new String[]{"subscribe"});
    }

}
