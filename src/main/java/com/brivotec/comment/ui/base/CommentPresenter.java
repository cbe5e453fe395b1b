/*
 * Base presenter for comment screens that turns view requests (load, page, like, delete) into
 * calls on a CommentCallback repository. Their listeners push results back to the attached
 * CommentsView or out over EventBus. Most view updates are made only while isAttached() holds, but
 * a like's success event is posted and a delete's error toast is shown without that check.
 * Subclasses define how a single row is redrawn.
 */
package com.brivotec.comment.ui.base;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.callback2.NoOpListener;
import com.brivotec.comment.callback2.ResultListener;
import com.brivotec.comment.event.FlaggedItem;
import com.brivotec.comment.event.MutableItemHolder;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.list.CommentsView;
import com.brivotec.utils.ToastUtils;
import com.simple.mvp.BasePresenter;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public abstract class CommentPresenter<V extends CommentsView> extends BasePresenter<V> {
    protected final CommentCallback repository;

    public CommentPresenter(CommentCallback presentRepository) {
        this.repository = presentRepository;
    }

    /**
     * Redraws one comment's row; the fragment calls it from clearFailedState.
     */
    public abstract void updateComment(RecyclerView recyclerView, CommentListAdapter adapter,
                                       Comment comment);

    /**
     * Redraws a row for an audio play-state change; the fragment calls it from updateAudioState.
     */
    public abstract void updateCommentState(RecyclerView recyclerView, CommentListAdapter adapter,
                                            Comment comment, boolean play);

    /**
     * Sends the like for comment.id. On success it posts a FlaggedItem with the comment and its
     * deleted flag, whether or not a view is attached. On error with a view attached, it shows the
     * message, sets deleted to false, lowers likeCount by one without going below zero (5 becomes
     * 4, 0 stays 0), and asks the view to redraw.
     */
    public void likeComment(final Comment comment, CommentDraft session) {
        repository.onCommentAction(session, comment.id, new NoOpListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                EventBus.getDefault().post(new FlaggedItem(comment, comment.deleted));
            }

            @Override
            public void onError(int code, String message) {
                if (!isAttached()) {
                    return;
                }
                ToastUtils.show(getContext(), message);
                // Roll back the local state after a failed request
                comment.deleted = false;
                comment.likeCount = Math.max(0, comment.likeCount - 1);
                getView().hideLoading();
            }
        });
    }

    /**
     * Loads the first page; the result is dropped if the view has detached meanwhile.
     */
    public void loadComments(CommentDraft session) {
        repository.onCommentAction(session, new CommentsLoadListener() {
            @Override
            public void onCommentsLoaded(int code, List<Comment> items) {
                if (isAttached()) {
                    getView().showComments(items);
                }
            }
        });
    }

    /**
     * The fragment passes the last comment id here when paging; an empty key skips the repository
     * and reports an empty page at once, which ends the footer's loading state.
     */
    public void searchComments(String query, CommentDraft session) {
        if (!TextUtils.isEmpty(query)) {
            fetchSearchResults(query, session);
        } else {
            if (isAttached()) {
                getView().showComments(Collections.<Comment>emptyList());
            }
        }
    }

    /**
     * On success with a view attached, posts a MutableItemHolder, which the fragment turns into
     * updateComment; on error, shows the message only when it is non-empty.
     */
    public void deleteComment(final Comment comment, CommentDraft session) {
        repository.onCommentUpdate(session, comment.id, new ResultListener() {
            @Override
            public void onComplete() {
                if (isAttached()) {
                    MutableItemHolder holder = new MutableItemHolder(comment);
                    EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Overridable fetch of the page for key, delivered to the view the same way as loadComments.
     */
    protected void fetchSearchResults(String key, CommentDraft session) {
        repository.onCommentAction(session, key, new CommentsLoadListener() {
            @Override
            public void onCommentsLoaded(int code, List<Comment> items) {
                if (isAttached()) {
                    getView().showComments(items);
                }
            }
        });
    }
}
