/*
 * News-list presenter for short videos. Each item passed to filterByCategory or addNewsList is
 * tagged with the source label "short_video" before the parent handles it. After a batch is
 * inserted at the top, it posts a NewsSection on the EventBus carrying the category, the items and
 * the list page hash. Placeholder items are never shown.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska;

import com.milavia.video.mvp.detail.model.NewsSection;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.presenter2.NewsListPresenter;

import java.util.List;

import de.greenrobot.event.EventBus;

public class ShortVideoPresenter extends NewsListPresenter {

    /**
     * Stays 0 until setListPageHashCode is called. It is copied into each posted section as its
     * flag.
     */
    private int listPageHashCode;

    private void markAsShortVideo(List<NewsItem> newsList) {
        if (CollectionUtils.isNotEmpty(newsList)) {
            for (NewsItem newsItem : newsList) {
                newsItem.setNewsSourceLabel("short_video");
            }
        }
    }

    @Override
    protected void filterByCategory(List<NewsItem> newsList) {
        markAsShortVideo(newsList);
        super.filterByCategory(newsList);
    }

    @Override
    protected void addNewsList(boolean insertFirst, List<NewsItem> newsList) {
        markAsShortVideo(newsList);
        super.addNewsList(insertFirst, newsList);

        // Only batches inserted at the top are broadcast. Older pages appended at the end post
        // nothing.
        if (insertFirst) {
            NewsSection newSection = NewsSection.create(2, category, newsList);
            newSection.setFlag(listPageHashCode);
            EventBus.getDefault().post(newSection);
        }
    }

    @Override
    public void showPlaceHolderItems() {
        // do nothing
    }

    public ShortVideoPresenter setListPageHashCode(int listPageHashCode) {
        this.listPageHashCode = listPageHashCode;
        return this;
    }
}
