/*
 * Extends the comment-list submit presenter so that each successful submit, after the superclass's
 * handling, publishes a comment-added event for the draft's news item.
 */
package com.belvalin.mvp.ui.comments.presenter2;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;

public class CommentListPresenter extends CommentSubmitPresenter {
    public CommentListPresenter(CommentCallback commentCallback) {
        super(commentCallback);
    }

    @Override
    protected void onSubmitSuccess(Comment comment, CommentDraft draft) {
        super.onSubmitSuccess(comment, draft);

        CommentEventPublisher.publishCommentAdded(draft);
    }
}
