/*
 * Backs a reply list where every row, whatever its view type, is a ReplyViewHolder given the same
 * root comment, and position 0 also counts as a last position.
 */
package com.brivotec.comment.ui.detail.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;

public class ReplyAdapter extends CommentListAdapter {
    private final Comment comment;

    public ReplyAdapter(Comment comment) {
        this.comment = comment;
    }

    @Override
    public CommentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflate(itemLayoutRes, parent);
        return new ReplyViewHolder(itemView, comment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Calls createItemHolder directly, so this adapter never builds any other holder kind.
        return createItemHolder(parent, viewType);
    }

    @Override
    protected boolean isLastPosition(int position) {
        return super.isLastPosition(position) || position == 0;
    }
}
