/*
 * Contract for supplying the comment list, detail and submit presenters plus the detail list
 * adapter, so that an implementation other than ViewFactory can take its place.
 */
package com.brivotec.comment.config;

import com.brivotec.comment.ui.detail.CommentDetailListAdapter;
import com.brivotec.comment.ui.detail.CommentDetailPresenter;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;
import com.brivotec.comment.ui.list.CommentsListPresenter;

/**
 * 表现层创建工厂类
 */
public interface ViewProvider {
    // 创建评论列表视图
    CommentsListPresenter createListView();

    // 创建评论详情视图
    CommentDetailPresenter createDetailView();

    CommentSubmitPresenter createListAdapter();

    // 创建评论列表 adapter
    CommentDetailListAdapter createDetailAdapter();
}
