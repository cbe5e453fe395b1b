/*
 * Keeps the list adapter in step with posted and removed comments. A comment with no location and
 * no target user is added at the front of the list; any other comment is bound into the
 * ReplyHolder of the row whose comment id equals its location. removeReply takes a comment out of
 * the top level or out of its parent's replies.
 */
package com.brivotec.comment.ui.list;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.comment.Comment;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.base.CommentPresenter;
import com.brivotec.comment.ui.list.adapter.ReplyHolder;
import com.brivotec.comment.ui.posting.PostingStatusView;
import com.brivotec.utils.CollectionUtils;

public class CommentsListPresenter extends CommentPresenter<CommentsView> {
    public CommentsListPresenter(CommentCallback submitter) {
        super(submitter);
    }

    private ReplyHolder findReplyHolder(RecyclerView recyclerView, CommentListAdapter adapter, Comment comment) {
        int parentIndex = adapter.indexOfCommentById(comment.location);
        if (parentIndex >= 0) {
            int position = parentIndex + 1; // list position is offset by one from the item index
            // findViewHolderForAdapterPosition returns null for a row not laid out, so an
            // off-screen parent yields null; a parent at index 3 is looked up at position 4.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder instanceof ReplyHolder) {
                return (ReplyHolder) holder;
            }
        }

        return null;
    }

    @Override
    public void updateComment(RecyclerView view, CommentListAdapter adapter, Comment comment) {
        if (comment == null) {
            return;
        }

        Log.e("", "### reply : " + comment.hasTargetUser());
        // Audio comments without a target user only have their failed mark cleared; everything
        // else goes through insertReply.
        if (comment.isAudio() && !comment.hasTargetUser()) {
            PostingStatusView.clearFailedMark(view, adapter, comment, 1);
        } else {
            insertReply(view, adapter, comment);
        }
    }

    @Override
    public void updateCommentState(RecyclerView view, CommentListAdapter adapter, Comment comment, boolean isError) {
        // Only successful audio updates insert and show loading; errors and text comments change
        // nothing.
        if (comment.isAudio() && !isError) {
            insertReply(view, adapter, comment);
            getView().showLoading();
        }
    }

    public void removeReply(CommentListAdapter adapter, Comment comment) {
        if (adapter == null || comment == null) {
            return;
        }

        if (TextUtils.isEmpty(comment.location)) {
            adapter.remove(comment);
        } else {
            // A probe Comment with only the id set is used for the indexOf lookup of the parent
            // row.
            Comment pre = new Comment();
            pre.id = comment.location;
            int parentIndex = adapter.getItems().indexOf(pre);
            if (parentIndex < 0) {
                return;
            }
            Comment parent = (Comment) adapter.getItems().get(parentIndex);
            if (parent != null && CollectionUtils.isNotEmpty(parent.replies)) {
                parent.replies.remove(comment);
                // commentType drops by one for each removal from a non-empty reply list, and the
                // parent's row is redrawn.
                parent.commentType--;
                adapter.notifyItemChanged(parentIndex);
            }
        }

    }

    protected void insertReply(RecyclerView commentList, CommentListAdapter adapter, Comment comment) {
        // A comment already in the list is not added again.
        if (adapter.getItems().contains(comment)) {
            return;
        }

        if (TextUtils.isEmpty(comment.location) && !comment.hasTargetUser()) {
            adapter.addFirst(comment);
            adapter.notifyDataSetChanged();
            getView().showLoading();
        } else {
            // When the parent row is not on screen, no holder is found and the reply is not shown.
            ReplyHolder holder = findReplyHolder(commentList, adapter, comment);
            if (holder != null) {
                holder.bind(comment);
            }
        }
    }
}
