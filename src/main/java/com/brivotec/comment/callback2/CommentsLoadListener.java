/*
 * Callback that receives a list of loaded comments plus a separate int total.
 */
package com.brivotec.comment.callback2;

import com.brivotec.comment.Comment;

import java.util.List;

public interface CommentsLoadListener {

    void onCommentsLoaded(int total, List<Comment> comments);

}
