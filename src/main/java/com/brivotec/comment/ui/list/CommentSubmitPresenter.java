/*
 * Submits comment drafts and reports the outcome to an AudioPostHolder view. submit validates the
 * draft's parent comment, prepareSubmit fills in local fields for a new audio post, and
 * sendComment hands the draft to the CommentCallback with a listener from createCallback that
 * routes to onSubmitSuccess or onSubmitFailed. Each step dispatches a tracking event through
 * CommentSDK, and audio outcomes are also posted on EventBus as ModeConfig, mode 2 on success and
 * mode 3 on failure.
 */
package com.brivotec.comment.ui.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback2.CommentActionListener;
import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.ui.posting.AudioPostHolder;
import com.brivotec.utils.ToastUtils;
import com.simple.mvp.BasePresenter;

import java.io.File;

import de.greenrobot.event.EventBus;

public class CommentSubmitPresenter extends BasePresenter<AudioPostHolder> {
    protected final CommentCallback submitter;

    public CommentSubmitPresenter(CommentCallback submitter) {
        this.submitter = submitter;
    }

    /**
     * Copies the draft's owner id and its parent's extras onto the comment returned by the
     * submitter before the view and listeners see it.
     */
    protected void onSubmitSuccess(Comment comment, final CommentDraft commentDraft) {
        comment.parentId = commentDraft.ownerId;
        comment.extras.putAll(commentDraft.getParent().extras);

        if (isAttached()) {
            getView().clearFailedState(comment);
        }

        trackEvent(comment, "submit_comment_success");
        postSubmitEvent(commentDraft, comment);
    }

    protected  void trackEvent(Comment comment, String eventAction) {
        // With getType() returning "x" and the action "submit_comment_failed", the dispatched name
        // is "x_submit_comment_failed".
        String eventName = comment.getType() + "_" + eventAction;
        CommentSDK.getInstance().dispatchWithExtras(eventName, buildTrackingBundle(comment));
    }

    protected void prepareSubmit(CommentDraft draft) {
        // When detached, nothing is filled in and the view is not updated.
        if (!isAttached()) {
            return;
        }

        Comment comment = draft.getParent();

        // Only an audio comment not already posting gets a posting id, owner id, the current user
        // as author and the "just now" title; text comments and posting audio go straight to the
        // view update.
        if (comment.isAudio() && !comment.isAudioPosting()) {
            comment.generatePostingId();
            comment.parentId = draft.ownerId;
            comment.author = CommentSDK.getInstance().getAuthProvider().getUser();
            comment.title = getContext().getString(R.string.just_now);
            if (draft.getReply() != null) {
                comment.targetUser = draft.getReply().author;
            }
        }

        // The second argument tells the view whether the draft is a reply.
        getView().updateAudioState(comment, draft.getReply() != null);
    }

    protected void postSubmitEvent(CommentDraft session, Comment comment) {
        // Only audio comments are announced, and only when both the draft and the comment are
        // present.
        if (comment == null || !comment.isAudio() || session == null) {
            return;
        }
        // The event carries a copy of the draft whose parent is set to the returned comment.
        final CommentDraft sessionBinding = session.copy().setParent(comment);
        EventBus.getDefault().post(ModeConfig.create(sessionBinding, 2));
    }

    public void submit(CommentDraft commentDraft, boolean isReply) {
        if (commentDraft == null || commentDraft.getParent() == null) {
            return;
        }

        // A null draft, a null parent or a failed validation ends here, with nothing sent and no
        // event tracked.
        if (!validateComment(commentDraft.getParent())) {
            return;
        }

        prepareSubmit(commentDraft);
        // The "submit_comment" event is dispatched after sendComment returns, so a submitter that
        // calls back synchronously has its success or failure event dispatched first.
        sendComment(commentDraft, isReply, createCallback(commentDraft));
        trackEvent(commentDraft.getParent(), "submit_comment");
    }

    protected void sendComment(CommentDraft commentDraft, boolean isReply, CommentActionListener callback) {
        submitter.onCommentAction(commentDraft, isReply, callback);
    }

    protected void onSubmitFailed(String error, final CommentDraft commentDraft) {
        // An empty error shows no toast, but the failure is still tracked and shown on the view.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.show(getContext(), error);
        }

        trackEvent(commentDraft.getParent(), "submit_comment_failed");
        if (isAttached()) {
            getView().showFailedState(commentDraft.getParent());
        }

        if (commentDraft.getParent().isAudio()) {
            EventBus.getDefault().post(ModeConfig.create(commentDraft, 3));
        }
    }

    /**
     * The bundle stays empty for text comments and for audio without content; for audio it holds
     * the duration and the byte length of the file at content.url, which File.length reports as 0
     * when no such file exists.
     */
    protected Bundle buildTrackingBundle(Comment comment) {
        Bundle bundle = new Bundle();
        if (comment.isAudio()) {
            AudioContent content = (AudioContent) comment.getContent();
            if (content != null) {
                bundle.putInt("duration", content.duration);
                bundle.putLong("file_size", new File(content.url).length());
            }
        }

        return bundle;
    }

    protected CommentActionListener createCallback(final CommentDraft commentDraft) {
        return new CommentActionListener() {

            @Override
            public void onFailure(int code, String err) {
                onSubmitFailed(err, commentDraft);
            }

            @Override
            public void onSuccess(Comment comment) {
                onSubmitSuccess(comment, commentDraft);
            }
        };
    }

    public void submitReply(CommentDraft draft, Comment target) {
        // Sets target as the draft's parent, changing the passed draft, and submits with isReply
        // false.
        this.submit(draft.setParent(target), false);
    }

    /**
     * Audio always passes. Text must be non-empty and at least two characters: "" gets the empty
     * message, "a" gets the too-short message, "ok" passes.
     */
    protected boolean validateComment(Comment comment) {
        String content;
        if (!comment.isAudio()) {
            content = comment.getText();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(getContext().getApplicationContext(), R.string.comment_text_is_empty);
                return false;
            }

            if (content.length() < 2) {
                ToastUtils.show(getContext().getApplicationContext(), R.string.comment_too_short);
                return false;
            }
        }

        return true;
    }
}
