/*
 * Callback that is invoked with the Comment that was clicked.
 */
package com.brivotec.comment.callback2;

import com.brivotec.comment.Comment;

public interface CommentClickListener {

    void onCommentClick(Comment comment);

}
