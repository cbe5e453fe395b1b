package com.brivotec.comment.ui.list.adapter;

import android.view.ViewGroup;

import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;
import com.brivotec.comment.ui.base.listener.CommentClickListener;

/**
 * The top-level comments of the list screen, one ReplyHolder per comment.
 */
public class CommentsAdapter extends CommentListAdapter {
    private CommentClickListener commentClickListener;

    /**
     * Receives taps on a comment row.
     */
    public void setDisplayListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    @Override
    public CommentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ReplyHolder(inflate(itemLayoutRes, parent));
    }

    @Override
    public void bindItem(CommentViewHolder holder, int position) {
        if (holder instanceof ReplyHolder) {
            ((ReplyHolder) holder).setCommentClickListener(commentClickListener);
        }
        super.bindItem(holder, position);
    }
}
