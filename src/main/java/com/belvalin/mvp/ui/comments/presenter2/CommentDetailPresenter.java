/*
 * Adds to the detail list's submit handling: after the superclass handles a successful comment, a
 * comment-added event is published.
 */
package com.belvalin.mvp.ui.comments.presenter2;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.ui.detail.CommentDetailListAdapter;

public class CommentDetailPresenter extends CommentDetailListAdapter{
    @Override
    protected void onSubmitSuccess(Comment comment, CommentDraft draft) {
        super.onSubmitSuccess(comment, draft);

        CommentEventPublisher.publishCommentAdded(draft);
    }
}
