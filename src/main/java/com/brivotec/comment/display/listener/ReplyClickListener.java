/*
 * Receives the comment whose reply action was tapped and its list position.
 */
package com.brivotec.comment.display.listener;

import com.brivotec.comment.Comment;

public interface ReplyClickListener {
	void onReplyClick(Comment target, int position);
}
