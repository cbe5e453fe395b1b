/*
 * Sends and cancels emoji reactions on a news item through the EmojiService from
 * NewsServiceFactory, giving each call a callback that holds this presenter and the emoji type.
 * updateEomjiCount refreshes the item's counts in the shared NewsCache.
 */
package com.belvalin.mvp.ui.comments.presenter;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.model.cache.NewsCache;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.EmojiType;
import com.belvalin.network.api.EmojiService;
import com.belvalin.network.api.NewsServiceFactory;

public class EmojiCommentPresenter extends BasePresenter {

    private EmojiService emojiService;

    public EmojiCommentPresenter () {
        emojiService = NewsServiceFactory.getEmojiService();
    }

    public void updateEomjiCount(NewsItem newsItem) {
        NewsCache.getInstance().updateCount(newsItem);
    }

    public void cancelEmojiComment(NewsItem newsItem, EmojiType emojiType) {
        emojiService.cancelEmoji(newsItem, emojiType, new CancelEmojiCallback(this, emojiType));
    }

    public void postEmojiComment(NewsItem newsItem, EmojiType emojiType) {
        emojiService.postEmoji(newsItem, emojiType, new PostEmojiCallback(this, emojiType));
    }

}
