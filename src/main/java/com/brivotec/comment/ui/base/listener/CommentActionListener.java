/*
 * Callbacks from a comment row's action button and its reply button.
 */
package com.brivotec.comment.ui.base.listener;

import com.brivotec.comment.Comment;

public interface CommentActionListener {

    void onCommentAction(Comment comment);

    void onCommentReply(Comment comment, String authorId);
}
