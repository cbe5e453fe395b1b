/*
 * Broadcasts on EventBus that a comment was added to a news item, with type 6 set on the event.
 */
package com.belvalin.mvp.ui.comments.presenter2;

import android.text.TextUtils;

import com.brivotec.comment.CommentDraft;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.comments.CommentMapper;
import com.belvalin.support.ChannelManager;

import de.greenrobot.event.EventBus;

class CommentEventPublisher {
    static void publishCommentAdded(CommentDraft draft) {
        NewsItem news = CommentMapper.toNewsItem(draft);
        NewsUpdateEvent update = new NewsUpdateEvent(news);

        // version carries the comment count, so 4 in the draft becomes 5 in the event.
        news.version++;
        update.type = 6;
        update.newsItem = news;

        // Items without their own category get the currently selected channel's code.
        if (update.newsItem != null && TextUtils.isEmpty(update.newsItem.source)) {
            update.newsItem.source = ChannelManager.getInstance().getSelectedChannelCode();
        }

        EventBus.getDefault().post(update);
    }
}
