package com.brivotec.comment.ui.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;
import com.brivotec.comment.ui.base.listener.CommentClickListener;

import java.util.ArrayList;

/**
 * A row of the comment list: the comment with its replies under it, one line each. A tap on the
 * row reports its comment, and bind(Comment) adds a reply just posted to it.
 */
public class ReplyHolder extends CommentViewHolder {
    private CommentClickListener commentClickListener;
    private final ViewGroup repliesLayout;
    private int position;

    public ReplyHolder(View itemView) {
        super(itemView);
        repliesLayout = (ViewGroup) findViewById(R.id.comment_replies_layout);
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Adds the reply to this row's comment, once, and binds the row again with it.
     */
    public void bind(Comment reply) {
        if (comment.replies == null) {
            comment.replies = new ArrayList<>();
        }
        if (!comment.replies.contains(reply)) {
            comment.addReply(reply);
            comment.commentType++;
        }
        bind(comment, position);
    }

    @Override
    public void bind(final Comment comment, int position) {
        super.bind(comment, position);
        this.position = position;
        repliesLayout.removeAllViews();
        if (comment.replies != null) {
            for (Comment reply : comment.replies) {
                TextView line = new TextView(getContext());
                line.setText(reply.getAuthorId() + ": " + reply.getText());
                repliesLayout.addView(line);
            }
        }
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
