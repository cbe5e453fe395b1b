/*
 * Dispatches submit events for the comment detail list over EventBus and sends comments through
 * the repository's submitter.
 */
package com.brivotec.comment.ui.detail;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback2.CommentActionListener;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.comment.event.Starter;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;

import de.greenrobot.event.EventBus;

/**
 * 对列表中的Adapter进行事件分发。
 */
public class CommentDetailListAdapter extends CommentSubmitPresenter {

    private Comment selectedComment;

    public CommentDetailListAdapter() {
        super(CommentSDK.getInstance().getRepository());
    }

    public void setSelectedComment(Comment comment) {
        selectedComment = comment;
    }

    /**
     * 复制草稿并以该评论为父评论，然后发送对应的事件。
     */
    @Override
    protected void postSubmitEvent(CommentDraft commentDraft, Comment comment) {
        // Nothing is posted when either argument is null.
        if (comment == null || commentDraft == null){
            return;
        }

        CommentDraft fork = commentDraft.copy()
                .setParent(comment);
        // When a comment is selected and the given comment has no target user, the selected
        // comment becomes the reply target of the draft returned by copy().
        if (selectedComment != null) {
            if (!comment.hasTargetUser()) {
                fork.setReply(selectedComment);
            }
        }

        // Audio comments post a ModeConfig built with the value 2; all others post a Starter.
        if (comment.isAudio()) {
            EventBus.getDefault().post(ModeConfig.create(fork, 2));
        } else {
            EventBus.getDefault().post(Starter.create(fork));
        }
    }

    @Override
    protected void sendComment(CommentDraft submission, boolean forceRetry, CommentActionListener actionListener) {
        submitter.onCommentUpdate(submission, forceRetry, actionListener);
    }
}
