/*
 * Callback for a comment action: success passes the Comment, and failure passes an int code and a
 * message.
 */
package com.brivotec.comment.callback2;

import com.brivotec.comment.Comment;

public interface CommentActionListener {

    void onSuccess(Comment comment);

    void onFailure(int code, String msg);

}
