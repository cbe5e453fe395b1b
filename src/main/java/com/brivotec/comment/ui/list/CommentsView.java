/*
 * View contract for the comment list: show comments, toggle loading, update one comment.
 */
package com.brivotec.comment.ui.list;

import com.brivotec.comment.Comment;
import com.simple.mvp.BaseView;

import java.util.List;

public interface CommentsView extends BaseView {
    void showComments(List<Comment> list);

    void showLoading();

    void hideLoading();

    void updateComment(Comment comment);
}
