/*
 * Builds the comment-screen presenters and the detail list adapter, wiring each presenter to the
 * repository that the CommentSDK singleton holds at the moment of the call.
 */
package com.brivotec.comment.config;

import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.ui.detail.CommentDetailListAdapter;
import com.brivotec.comment.ui.detail.CommentDetailPresenter;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;
import com.brivotec.comment.ui.list.CommentsListPresenter;

/**
 * 表现层创建工厂类
 */
public class ViewFactory implements ViewProvider {
    // 创建评论列表视图
    @Override
    public CommentsListPresenter createListView() {
        return new CommentsListPresenter(CommentSDK.getInstance().getRepository());
    }

    // 创建评论详情视图
    @Override
    public CommentDetailPresenter createDetailView() {
        return new CommentDetailPresenter(CommentSDK.getInstance().getRepository());
    }

    /**
     * Hands back a new CommentSubmitPresenter built on the SDK repository, so every call creates a
     * fresh instance.
     */
    @Override
    public CommentSubmitPresenter createListAdapter() {
        return new CommentSubmitPresenter(CommentSDK.getInstance().getRepository());
    }

    // 创建评论列表 adapter
    @Override
    public CommentDetailListAdapter createDetailAdapter() {
        // Needs no repository, unlike the three presenters above.
        return new CommentDetailListAdapter();
    }
}
