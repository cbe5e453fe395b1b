/*
 * MVP view contract that receives the list of comments to show.
 */
package com.brivotec.comment.display.view;

import com.brivotec.comment.Comment;
import com.simple.mvp.BaseView;

import java.util.List;

public interface CommentListView extends BaseView {
    void setComments(List<Comment> comments);
}
