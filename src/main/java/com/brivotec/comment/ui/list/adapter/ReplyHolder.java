package com.brivotec.comment.ui.list.adapter;

import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;
import com.brivotec.comment.ui.base.listener.CommentClickListener;

/**
 * A row of the comment list. A tap on the row reports its comment, and bind(Comment) redraws the
 * row after the comment changed, e.g. when a reply to it was posted.
 */
public class ReplyHolder extends CommentViewHolder {
    private CommentClickListener commentClickListener;

    public ReplyHolder(View itemView) {
        super(itemView);
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Binds the comment again at this row's current position.
     */
    public void bind(Comment comment) {
        bind(comment, getAdapterPosition());
    }

    @Override
    public void bind(final Comment comment, int position) {
        super.bind(comment, position);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(v, comment);
                }
            }
        });
    }
}
