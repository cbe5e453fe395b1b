/*
 * Shows one root comment with its replies and lets the user reply to it. initPresenter builds the
 * detail presenter, which loads the session, and the list adapter presenter that holds the
 * selected comment. When the load returns, showComment records the root, adds it as the first list
 * item and may open the reply dialog. A reply aimed at the root itself is sent without an explicit
 * target.
 */
package com.brivotec.comment.ui.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.config.ViewProvider;
import com.brivotec.comment.ui.base.AbsCommentsFragment;
import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.detail.reply.ReplyAdapter;

/**
 * 显示一条评论的详细页面。
 */
public class CommentDetailFragment extends AbsCommentsFragment<CommentDetailPresenter> implements CommentDetailView {

    /**
     * The comment being shown: the one passed to newInstance, until showComment replaces it with
     * the loaded root.
     */
    private Comment comment;
    /**
     * Becomes true on the first showComment; until then openReplyIfPending does nothing.
     */
    private boolean loaded;
    private boolean showReplies = false;

    /**
     * @param reply    定位并显示到该评论
     * @param session  评论的会话
     * @param provider 评论的配置接口
     */
    public static CommentDetailFragment newInstance(Comment reply, CommentDraft session, ViewProvider provider) {
        CommentDetailFragment f = new CommentDetailFragment();
        f.detailConfig = provider;
        f.comment = reply;
        f.commentSession = session;
        return f;
    }

    private CommentDetailListAdapter getDetailPresenter() {
        return (CommentDetailListAdapter) listPresenter;
    }

    /**
     * Opens the reply dialog 500 ms later when the session carries a pending reply or
     * setShowReplies(true) was called, but only after the first load.
     */
    private void openReplyIfPending() {
        if (!loaded) {
            return;
        }

        if (commentSession.getReply() != null || showReplies) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommentDetailFragment.this.showReplyDialog(commentSession.getReply());
                }
            }, 500);
        }
    }

    @Override
    protected void replyToComment(Comment comment) {
        // Choosing the root comment itself clears the target, so the dialog gets null.
        if (comment != null) {
            if (comment.equals(this.comment)) {
                comment = null;
            }
        }

        super.showReplyDialog(comment);
    }

    @Override
    protected void initPresenter() {
        // The detail presenter is attached before it starts loading, so its callback can reach
        // this view.
        this.presenter = detailConfig.createDetailView();
        this.presenter.attach(getActivity(), this);
        this.presenter.loadComments(commentSession);

        this.listPresenter = detailConfig.createDetailAdapter();
        // The comment is selected before attach, using the comment passed to newInstance.
        getDetailPresenter().setSelectedComment(comment);
        this.listPresenter.attach(getActivity(), this);
    }

    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    @Override
    protected CommentListAdapter createAdapter() {
        return new ReplyAdapter(this.comment);
    }

    @Override
    protected void initReplyEntry() {
        super.initReplyEntry();

        openReplyIfPending();
    }

    @Override
    public void showComment(Comment root) {
        loaded = true;
        openReplyIfPending();

        // The session category is set to the root id only when the root is added to an empty list
        // and no category is set yet, so later loads and searches look up the same comment.
        if (root != null && adapter.getItemCount() == 0 && TextUtils.isEmpty(commentSession.category)) {
            commentSession.category = root.id;
        }
        this.comment = root;
        getDetailPresenter().setSelectedComment(comment);

        // The root always goes first in the list, so posted replies can be inserted below it.
        adapter.addFirst(root);
    }

    @Override
    public void updateComment(Comment comment) {
        presenter.refreshItem(adapter, comment);
    }

    @Override
    public void showNotExist() {
        loadingProgress.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ((TextView)emptyView).setText(R.string.comment_not_exist);
    }
}
