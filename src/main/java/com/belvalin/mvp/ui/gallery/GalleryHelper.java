/*
 * Read logging and type checks for items opened from a gallery's related page. recordRead tags the
 * item's source. It then fetches the full article when the item was not clicked and logging is
 * enabled; a non-empty result is merged and announced as a type-7 NewsUpdateEvent. Otherwise only
 * a read log is sent. isSpecialType gates which items may be opened.
 */
package com.belvalin.mvp.ui.gallery;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ArticleLoader;

import de.greenrobot.event.EventBus;

class GalleryHelper {
    /**
     * Static loader shared by every recordRead call.
     */
    private static ArticleLoader readLogger = new ArticleLoader();

    private static String sourceName(boolean isFavorite) {
        return isFavorite ? "favorite" : "main";
    }

    static void recordRead(final NewsItem newsItem, boolean isFavorite) {
        // The source is "favorite" only when isFavorite is true, otherwise "main".
        newsItem.extras.putString("news_source", sourceName(isFavorite));
        if (!newsItem.clicked && BelvaLinApp.getInstance().getComponents().isLogEnabled()) {
            readLogger.fetchArticle(newsItem, new ResponseCallback<NewsItem>() {
                @Override
                public void onResponse(ApiResult result, NewsItem data) {
                    // When the fetched copy reports isDetailEmpty() false, state is merged both ways
                    // and a type-7 event is posted. GalleryBrowserActivity handles that event by
                    // replacing its current item.
                    if(data != null && !data.isDetailEmpty()){
                        data.copyFrom(newsItem);
                        newsItem.copyStateFrom(data);
                        EventBus.getDefault().post(NewsUpdateEvent.create(data, 7));
                    }
                }
            });
        } else {
            NewsDetailPresenter.sendReadLogOnly(newsItem);
        }
    }


    /**
     * True for types 7, 24, 25, 26 and 27; the item must be non-null.
     */
    static boolean isSpecialType(NewsItem newsItem){
        return newsItem.type == 7 ||
                newsItem.type == 24 ||
                newsItem.type == 25 ||
                newsItem.type == 26 ||
                newsItem.type == 27;
    }
}
