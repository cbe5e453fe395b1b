/*
 * Callback that receives one comment; the audio holder hands it to its posting status view.
 */
package com.brivotec.comment.display.listener;

import com.brivotec.comment.Comment;

public interface CommentBindListener {
	void onCommentBind(Comment comment);
}
