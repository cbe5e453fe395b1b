/*
 * Shows the top-level comment list for one draft. initPresenter builds a list presenter and an
 * adapter presenter from CommentSDK's factory, attaches both to this fragment, and loads comments
 * for the draft. Row clicks open the comment detail, and after the reply entry is set up either a
 * detail or a reply dialog is opened on a delay. EventBus main-thread handlers forward posting
 * results to the presenter's updateComment so the list refreshes.
 */
package com.brivotec.comment.ui.list;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.comment.event.Starter;
import com.brivotec.comment.ui.base.AbsCommentsFragment;
import com.brivotec.comment.ui.base.CommentListAdapter;
import com.brivotec.comment.ui.base.listener.CommentClickListener;
import com.brivotec.comment.ui.list.adapter.CommentsAdapter;
import com.brivotec.comment.ui.posting.AudioPostHolder;

public class CommentsListFragment extends AbsCommentsFragment<CommentsListPresenter> implements AudioPostHolder, CommentsView {
    /**
     * Sets fields straight on a new instance; the presenter factory comes from the CommentSDK
     * singleton.
     */
    public static CommentsListFragment newInstance(CommentDraft draft, int containerId, FragmentManager fm) {
        CommentsListFragment fragment = new CommentsListFragment();
        fragment.detailConfig = CommentSDK.getInstance().getPresenterFactory();
        fragment.containerId = containerId;
        fragment.commentSession = draft;
        fragment.fragmentManager = fm;

        return fragment;
    }

    private void openReplyIfPending() {
        // The reply dialog opens 500 ms later, and only when the draft's reply is present and is
        // not the same object as its parent.
        if (commentSession.getReply() != null && commentSession.getReply() != commentSession.getParent()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReplyDialog(commentSession.getReply());
                }
            }, 500);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = detailConfig.createListView();
        presenter.attach(getActivity(), this);
        // The presenter is attached before loadComments so it has a view to report into.
        presenter.loadComments(commentSession);

        listPresenter = detailConfig.createListAdapter();
        listPresenter.attach(getActivity(), this);
    }

    @Override
    protected CommentListAdapter createAdapter() {
        CommentsAdapter adapter = new CommentsAdapter();
        adapter.setDisplayListener(new CommentClickListener() {
            @Override
            public void onCommentClick(View v, Comment comment) {
                onCommentClicked(comment);
            }
        });
        return adapter;
    }

    @Override
    protected void initReplyEntry() {
        super.initReplyEntry();
        if (commentSession.anonymous) {
            // The flag is cleared before scheduling, so a later call takes the openReplyIfPending
            // branch; the detail opens after 600 ms with the draft's reply.
            commentSession.anonymous = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCommentDetail(commentSession.getReply(), false, true);
                }
            }, 600);
        } else {
            openReplyIfPending();
        }
    }

    @Override
    protected void onCommentClicked(Comment comment) {
        // Clicks on an audio comment that is still posting are ignored; otherwise the draft's
        // category takes the comment's location before the detail opens.
        if (comment.isAudio() && comment.isAudioPosting()) {
            return;
        }

        commentSession.category = comment.location;
        openCommentDetail(comment, true, false);
        CommentSDK.getInstance().dispatch("click_c_item_to_detail");
    }

    @Override
    public void updateComment(Comment comment) {
        // Removes the comment through the presenter, from the top level or from its parent's
        // replies.
        presenter.removeReply(adapter, comment);
    }

    public void onEventMainThread(ModeConfig config) {
        // Only mode-two events whose draft has a reply or whose parent has a target user refresh
        // the list; Starter events always do.
        if (config.isModeTwo()
                && (config.host.getReply() != null
                    || config.host.getParent().hasTargetUser())) {
            presenter.updateComment(commentList, adapter, config.host.getParent());
        }
    }

    public void onEventMainThread(Starter starter) {
        presenter.updateComment(commentList, adapter, starter.host.getParent());
    }
}
