/*
 * Loads one comment with its replies from the repository and places posted replies in the detail
 * list. loadComments and searchComments both resolve the comment id from the session; loadComments
 * reports the root and its replies to the view, while searchComments only appends replies. Posted
 * replies go directly below the root, and refreshItem either clears the adapter or removes one
 * comment from it.
 */
package com.brivotec.comment.ui.detail;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentClickListener;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.base.CommentPresenter;
import com.brivotec.comment.ui.posting.PostingStatusView;

/**
 * 显示一条评论的详情。
 */
public class CommentDetailPresenter extends CommentPresenter<CommentDetailView> {

    public CommentDetailPresenter(CommentCallback repository) {
        super(repository);
    }

    /**
     * Uses the draft's category, falling back to the parent's id only when the category is empty;
     * the result can still be empty or null when neither is set.
     */
    private String getCommentId(CommentDraft draft){
        String commentId = draft.category;
        if (TextUtils.isEmpty(commentId) && draft.getParent() != null){
            commentId = draft.getParent().id;
        }
        return commentId;
    }

    private void addReply(CommentListAdapter adapter, Comment comment){

        // 显示在第一条位置。
        if (adapter.getItemCount() > 1) {
            adapter.getItems().add(1, comment);
            adapter.notifyDataSetChanged();
        } else {
            adapter.add(comment);
        }

        getView().showLoading();
    }

    @Override
    public void updateComment(RecyclerView scrollView,CommentListAdapter adapter, Comment comment) {
        if (comment == null) {
            return;
        }

        // Audio replies only have their failed mark cleared here; updateCommentState is what
        // inserts them.
        if (comment.isAudio()) {
            PostingStatusView.clearFailedMark(scrollView, adapter, comment, 1);
        } else {
            addReply(adapter, comment);
        }
    }

    @Override
    public void updateCommentState(RecyclerView scrollView, CommentListAdapter adapter, Comment comment, final boolean fail) {
        if (comment.isAudio()) {
            addReply(adapter, comment);
        }
    }

    @Override
    public void loadComments(CommentDraft commentSession) {
        String commentId = getCommentId(commentSession);

        repository.onCommentAction(commentSession, commentId, new CommentClickListener() {
            @Override
            public void onCommentClick(Comment root) {
                // Null results, and results that arrive after the view has detached, are dropped;
                // a root with an empty id means the comment does not exist.
                if (isAttached() && root != null) {
                    if (TextUtils.isEmpty(root.id)) {
                        getView().showNotExist();
                    } else {
                        // showComment runs before showComments so that the root is first in the
                        // list and the category is set.
                        getView().showComment(root);
                        getView().showComments(root.replies);
                    }
                }
            }
        });
    }

    public void refreshItem(CommentListAdapter adapter, Comment comment){
        if (adapter != null){
            // A comment with an empty location clears the whole list; otherwise only that comment
            // is removed.
            if (TextUtils.isEmpty(comment.location)){
                adapter.clear();
            } else {
                adapter.remove(comment);
            }
        }
    }

    @Override
    public void searchComments(String query, CommentDraft session) {
        String commentId = getCommentId(session);
        repository.onCommentAction(session, commentId, query, replyListener);
    }

    /**
     * Used by searchComments; it appends the returned replies and leaves the root alone.
     */
    private CommentClickListener replyListener = new CommentClickListener() {
        /**
         * 子评论回复的监听。
         */
        @Override
        public void onCommentClick(Comment comment) {
            if (isAttached() && comment != null) {
                // 追加需要添加的子评论
                getView().showComments(comment.replies);
            }
        }
    };
}
