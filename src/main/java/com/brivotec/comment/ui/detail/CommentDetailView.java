/*
 * View contract for the detail screen: show the root comment, or report that it is missing.
 */
package com.brivotec.comment.ui.detail;

import com.brivotec.comment.Comment;
import com.brivotec.comment.ui.list.CommentsView;

public interface CommentDetailView extends CommentsView {
    void showComment(Comment comment);
    void showNotExist();
}
