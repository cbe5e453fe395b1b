/*
 * A single callback reporting that a comment view was tapped.
 */
package com.brivotec.comment.ui.base.listener;

import android.view.View;

import com.brivotec.comment.Comment;

public interface CommentClickListener {

    /**
     * 点击了一个评论。
     */
    void onCommentClick(View v, Comment comment);

}
