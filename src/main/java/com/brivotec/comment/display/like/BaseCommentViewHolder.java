/*
 * Common base for the comment-list row holders: it fixes the bind signature the list calls with a
 * comment, position and click listeners, and holds a CommentBindListener that subclasses may pass
 * on, as AudioViewHolder does.
 */
package com.brivotec.comment.display.like;

import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.listener.ReplyClickListener;
import com.brivotec.utils.adapter.holder.BaseViewHolder;

public abstract class BaseCommentViewHolder extends BaseViewHolder<Comment> {
	protected CommentBindListener commentListener;

	public BaseCommentViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind(Comment comment, int position,
			ItemClickListener listener, ReplyClickListener replyListener);

	public void setCommentListener(CommentBindListener listener) {
		this.commentListener = listener;
	}
}
