/*
 * Abstract comment-list screen that builds its views, wires user actions on rows and the reply bar
 * to two presenters, and shows the results they report back through the CommentsView callbacks.
 * onCreateView first lets the subclass create its presenters through initPresenter, then inflates
 * the toolbar, the paged list with its adapter, the text and hold-to-record reply entries, and
 * registers with EventBus. `presenter` handles likes, deletes, paging and row refreshes, and
 * `listPresenter` posts text and audio replies. The shared `commentSession` draft has its parent
 * and reply target rewritten before each post or detail navigation, and onDestroyView resets it
 * and undoes the listener and EventBus registrations.
 */
package com.brivotec.comment.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.R;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.comment.config.ViewProvider;
import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.display.CommentScrollHelper;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.event.ItemHolder;
import com.brivotec.comment.event.MutableItemHolder;
import com.brivotec.comment.record.AudioRecordLayout;
import com.brivotec.comment.record.core.BaseRecorder;
import com.brivotec.comment.ui.base.listener.CommentActionListener;
import com.brivotec.comment.ui.detail.CommentDetailFragment;
import com.brivotec.comment.ui.dialog.DeleteDialog;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;
import com.brivotec.comment.ui.list.CommentsView;
import com.brivotec.comment.ui.posting.AudioPostHolder;
import com.brivotec.comment.ui.posting.CommentInputDialog;
import com.brivotec.comment.ui.posting.PostingStatusView;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.adapter.listener.ItemAttachListener;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.facebook.User;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Nothing here assigns presenter, listPresenter or commentSession, so a subclass must set them, in
 * initPresenter or earlier, before any list or reply callback fires.
 */
public abstract class AbsCommentsFragment<P extends CommentPresenter<?>> extends Fragment implements AudioPostHolder, CommentsView {
    private ImageView backButton;
    private CommentInputDialog replyDialog;
    private ViewGroup rootView;

    /**
     * Draft shared by liking, deleting, posting and detail navigation; showReplyDialog, the
     * recorder and openCommentDetail each overwrite its parent or reply target, so whichever ran
     * last decides what the next call sees.
     */
    protected CommentDraft commentSession;
    protected CommentListAdapter adapter;
    protected P presenter;
    protected CommentSubmitPresenter listPresenter;
    protected ProgressBar loadingProgress;
    protected XRecyclerView commentList;
    private LinearLayoutManager layoutManager;
    protected View emptyView;
    /**
     * Carries the delayed reply-dialog opening and the scroll to top; onDestroyView removes every
     * pending callback so none of them runs after the view is gone.
     */
    protected final Handler handler = new Handler();
    private ItemAttachListener scrollListener;
    /**
     * Used only by openCommentDetail, which does nothing at all while fragmentManager is null.
     */
    protected int containerId;
    protected FragmentManager fragmentManager;
    protected ViewProvider detailConfig;
    /**
     * Read only in initReplyEntry, so setShouldOpenReply has effect only when called before the
     * view is created.
     */
    protected boolean shouldOpenReply = false;

    /**
     * Attaches the subclass's adapter and routes its callbacks: a row action asks for delete
     * confirmation first, a reply opens the dialog, a like goes to presenter, a bind goes to
     * listPresenter.submitReply, and an item click goes to the onCommentClicked hook. It must run
     * after commentList is found, since it ends by setting the adapter on it.
     */
    private void setupAdapter() {
        adapter = createAdapter();
        adapter.setActionListener(new CommentActionListener() {
            @Override
            public void onCommentAction(final Comment comment) {
                new DeleteDialog(getContext(), new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void onConfirm() {
                        presenter.deleteComment(comment, commentSession);
                    }
                }).show();
            }

            @Override
            public void onCommentReply(Comment comment, String content) {
                replyToComment(comment);
            }
        });
        adapter.setClickListener(new OnItemClickListener<Comment>() {
            @Override
            public void onClick(Comment comment, int position) {
                presenter.likeComment(comment, commentSession);
            }
        });
        adapter.setDisplayListener(new CommentBindListener() {
            @Override
            public void onCommentBind(Comment comment) {
                listPresenter.submitReply(commentSession.copy(), comment);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<Comment>() {
            @Override
            public void onClick(Comment comment, int position) {
                onCommentClicked(comment);
            }
        });
        commentList.setAdapter(adapter);
    }

    private void showEmptyState() {
        loadingProgress.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The loading spinner is hidden in both branches; the empty view shows only while there are
     * no comments.
     */
    private void updateEmptyState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            showEmptyState();
        } else {
            loadingProgress.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: commentList must be assigned before setupAdapter attaches the adapter,
     * and emptyView must be found before any callback calls updateEmptyState.
     */
    protected void initViews() {
        rootView.findViewById(R.id.back_btn);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
        title.setText(R.string.comment);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);
        commentList = (XRecyclerView) rootView.findViewById(R.id.comment_lv);
        layoutManager = new LinearLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);
        DefaultFooterView loadMoreView = new DefaultFooterView(getContext());
        commentList.setLoadMoreFooterView(loadMoreView);
        commentList.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The last loaded comment's id serves as the paging key; with no rows it is "",
                // and searchComments then answers with an empty page, which still finishes the
                // load-more footer.
                presenter.searchComments(adapter.getLastCommentId(), commentSession);
            }
        });
        // Removed again in onDestroyView so the list does not keep this listener after the view is
        // destroyed.
        scrollListener = new ItemAttachListener(commentList);
        commentList.addOnChildAttachStateChangeListener(scrollListener);
        emptyView = rootView.findViewById(R.id.empty_data_tv);
        setupAdapter();
        initReplyEntry();
        // Paired with unregister in onDestroyView; while registered, the onEventMainThread methods
        // receive ItemHolder and MutableItemHolder events.
        EventBus.getDefault().register(this);
    }

    /**
     * Hook for subclasses; by default it opens the reply dialog aimed at the given comment.
     */
    protected void replyToComment(Comment comment) {
        showReplyDialog(comment);
    }

    @Override
    public void updateAudioState(Comment comment, boolean play) {
        presenter.updateCommentState(commentList, adapter, comment, play);
        DialogUtils.dismiss(replyDialog);
    }

    /**
     * Points the shared draft at the comment, as its parent and also as its reply target unless
     * openParentDetail is set (then the reply target is null), and hands a copy of it to a new
     * detail fragment. For example, openParentDetail=true gives parent=comment and reply=null. The
     * detail is added to containerId and shown while this fragment is hidden.
     */
    protected void openCommentDetail(Comment comment, boolean openParentDetail, boolean showReply) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            CommentDraft session = commentSession.setParent(comment)
                                                 .setReply(openParentDetail ? null : comment).copy();
            CommentDetailFragment fragment = CommentDetailFragment.newInstance(comment, session, detailConfig);
            fragment.setShowReplies(showReply);
            transaction.add(containerId, fragment);
            transaction.hide(this).show(fragment).commit();
            // Hiding a fragment through a transaction does not pause it, so onPause would not stop
            // playback here.
            AudioPlayer.getInstance().stopPlayback(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment machinery adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_comments_layout, container, false);
        // Presenters are created before the views so the listeners wired in initViews find them
        // set when they fire.
        initPresenter();
        initViews();
        return rootView;
    }

    protected abstract void initPresenter();

    @Override
    public void showComments(List<Comment> comments) {
        if (adapter != null) {
            adapter.addAll(comments);
        }
        updateEmptyState();
        commentList.loadMoreComplete();
    }

    @Override
    public void clearFailedState(Comment comment) {
        presenter.updateComment(commentList, adapter, comment);
        if (replyDialog != null) {
            replyDialog.clearInput();
        }
    }

    protected abstract CommentListAdapter createAdapter();

    @Override
    public void showFailedState(Comment comment) {
        if (comment.isAudio()) {
            PostingStatusView.markFailed(commentList, adapter, comment, 1);
        } else {
            updateEmptyState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.detach();
        }
        if (listPresenter != null) {
            listPresenter.detach();
        }
        if (commentSession != null) {
            commentSession.anonymous = false;
            commentSession.setReply(null);
        }
        commentList.removeOnChildAttachStateChangeListener(scrollListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up both reply entries: tapping the text field opens a dialog with no target, and
     * holding the record button records audio.
     */
    protected void initReplyEntry() {
        rootView.findViewById(R.id.comment_et)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog(null);
            }
        });
        // When a recording is finished, wraps the file in an audio comment by the current user,
        // makes it the draft's parent, clears the reply target and submits it through
        // listPresenter.
        final BaseRecorder recorder = new BaseRecorder() {
            @Override
            protected void onFileReady(String file, int duration, String extension) {
                User user = CommentSDK.getInstance().getAuthProvider().getUser();
                listPresenter.submit(commentSession.setParent(new Comment(new AudioContent(file, duration, extension), user))
                        .setReply(null), false);
            }
        };
        // Each press on the record button gets a record layout of its own, shown over the page's content.
        rootView.findViewById(R.id.comment_record_btn).setOnTouchListener(new View.OnTouchListener() {
            // Holds the layout made on the last ACTION_DOWN, so the remaining events of that
            // gesture reach the same layout.
            private AudioRecordLayout recordLayout;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordLayout = new AudioRecordLayout(getActivity());
                    recordLayout.setOnAudioRecordListener(recorder);
                    recordLayout.prepare((ViewGroup) getActivity().findViewById(android.R.id.content));
                }
                // Before the first press there is no layout and the touch is not consumed;
                // afterwards the layout's own onTouch decides.
                return recordLayout != null && recordLayout.onTouch(v, event);
            }
        });
        if (shouldOpenReply) {
            // Opens the dialog 600 ms after view setup; if the view is destroyed first,
            // onDestroyView clears this callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReplyDialog(null);
                }
            }, 600);
        }
    }

    /**
     * Hook for subclasses; the default only logs the comment.
     */
    protected void onCommentClicked(Comment comment) {
        Log.e("", "### click comment : " + comment);
    }


    public void onEventMainThread(ItemHolder holder) {
        // Lets CommentScrollHelper refresh the rows that follow the event's comment.
        CommentScrollHelper.notifyItemAfterComment(commentList, adapter, holder.item);
    }

    public void onEventMainThread(MutableItemHolder holder) {
        // These events are posted by CommentPresenter.deleteComment on success, and are forwarded
        // to updateComment.
        updateComment(holder.item);
    }

    @Override
    public void showLoading() {
        updateEmptyState();
        if (adapter.getItemCount() == 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }, 50);
    }

    /**
     * Replaces any previous dialog with a fresh one on the shared draft. A null parent sets no
     * reply target, so the post becomes a top-level comment. Posts go to listPresenter, and the
     * header shows the current user's name and portrait.
     */
    protected void showReplyDialog(Comment parent) {
        DialogUtils.dismiss(replyDialog);
        replyDialog = new CommentInputDialog(getActivity(), commentSession);
        commentSession.setReply(parent);
        replyDialog.setPostListener(listPresenter);
        replyDialog.setReplyTarget(parent);
        User user = CommentSDK.getInstance().getAuthProvider().getUser();
        replyDialog.bindUser(user.name, user.portraitUrl);
        replyDialog.show();
    }

    @Override
    public void hideLoading() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when it actually closed a visible dialog, so the caller can treat the
     * event as handled.
     */
    public boolean dismissReplyIfShowing() {
        if (replyDialog != null && replyDialog.isShowing()) {
            DialogUtils.dismiss(replyDialog);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stopPlayback(false);
    }

    public void setShouldOpenReply(boolean value) {
        this.shouldOpenReply = value;
    }
}
