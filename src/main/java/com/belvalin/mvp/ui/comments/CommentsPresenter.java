/*
 * Loads a news item's comments, shows them while the view is attached and broadcasts the new
 * comment count on EventBus.
 */
package com.belvalin.mvp.ui.comments;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.list.CommentsListPresenter;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentsPresenter extends CommentsListPresenter {
    public CommentsPresenter(CommentCallback commentCallback) {
        super(commentCallback);
    }

    @Override
    public void loadComments(final CommentDraft draft) {
        repository.onCommentAction(draft, new CommentsLoadListener() {
            @Override
            public void onCommentsLoaded(int count, List<Comment> comments) {
                if (isAttached()) {
                    getView().showComments(comments);
                }

                // The count event is posted even if the view has detached, and a count of 0 posts
                // nothing. The item is rebuilt from the draft with version holding the count, e.g.
                // 7 comments give version 7.
                if (count > 0) {
                    NewsItem newsItem = CommentMapper.toNewsItem(draft);
                    newsItem.version = count;
                    // 18: comment count update event
                    EventBus.getDefault().post(NewsUpdateEvent.create(newsItem, 18));
                }
            }
        });
    }
}
