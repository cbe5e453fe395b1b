/*
 * Owns one AudioDisplayLayout and places it in a caller-supplied container to show a list of audio
 * comments. show() stores the container, session, list and total count, creates the layout on
 * first use, refills it, detaches it from any old parent and re-attaches it, pinned to the bottom
 * when bottomMargin is positive. addComment reuses the stored container: before any layout exists
 * it rebuilds through show(), otherwise it inserts at the current playing row. visible mirrors the
 * layout's visibility so showView and hideView act only on a change, and hiding also stops the
 * shared AudioPlayer.
 */
package com.brivotec.comment.display;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.display.listener.ReplyClickListener;
import com.brivotec.comment.ui.CommentsListActivity;
import com.brivotec.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioDisplayController {
    protected List<Comment> comments;
    private boolean visible;
    protected AudioDisplayLayout audioDisplay;
    protected CommentDraft commentSession;
    protected int bottomMargin;
    private CommentBindListener postFailureListener;
    private ViewGroup container;
    private int commentCount;

    /**
     * A positive margin builds RelativeLayout params: full width, wrapped height, pinned to the
     * parent's left and bottom edges with that gap; zero or less leaves placement to attachTo.
     */
    private void addToContainer(ViewGroup container, int bottomMargin) {
        if (bottomMargin > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = bottomMargin;
            audioDisplay.attachWithParams(container, params);
        } else {
            audioDisplay.attachTo(container);
        }
    }

    /**
     * Same effect as pause(): both release the layout, and both do nothing before show() has
     * created it.
     */
    public void release() {
        if (audioDisplay != null) {
            audioDisplay.release();
        }
    }

    /**
     * Changes the shared draft before starting the page: anonymous is set, category becomes the
     * reply's location when present or else its id, and the reply is attached only when it has a
     * location or a target user.
     */
    private void openCommentsPage(Comment reply, CommentDraft session) {
        session.anonymous = true;
        session.category = !TextUtils.isEmpty(reply.location) ? reply.location : reply.id;
        if (!TextUtils.isEmpty(reply.location) || reply.hasTargetUser()) {
            session.setReply(reply);
        }
        CommentsListActivity.start(audioDisplay.getContext(), session);
    }

    /**
     * Called on each successful show() so the listener captures the draft passed to that call.
     */
    private void bindItemClick(final CommentDraft showDraft) {
        if (audioDisplay != null && audioDisplay.getAudioAdapter() != null) {
            audioDisplay.getAudioAdapter().setItemClickListener(new ReplyClickListener() {
                @Override
                public void onReplyClick(Comment reply, int position) {
                    openCommentsPage(reply, showDraft);
                }
            });
        }
    }

    private void ensureComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
    }

    /**
     * Needed before addToContainer because a view can have only one parent, and the reused layout
     * may still sit in an earlier container.
     */
    private void removeFromParent() {
        ViewParent parent = audioDisplay.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(audioDisplay);
        }
    }

    /**
     * commentCount grows by one for each accepted comment. With no layout yet but a remembered
     * container, the comment joins comments and show() builds everything; with no container
     * either, nothing is shown and the count stays the same.
     */
    public void addComment(Comment comment) {
        if (comment == null || isCommentShown(comment)) {
            return;
        }
        ensureComments();

        if (audioDisplay == null && this.container != null) {
            if (!comments.contains(comment)) {
                comments.add(comment);
            }
            commentCount += 1;
            show(this.container, this.commentSession, comments, commentCount);
        } else if (audioDisplay != null) {
            showView();
            commentCount += 1;
            // The new comment goes at the row now playing (0 when there is no display view),
            // pushing that clip down one row.
            int position = getCurrentPlayingPosition();
            audioDisplay.insertComment(position, comment);
            audioDisplay.setTotalNumber(commentCount);
        }
    }

    /**
     * Returns false and hides the layout when the container is null or the list empty, yet the
     * arguments are still stored. Example: show(c, s, an empty ArrayList, 5) stores 5 and returns
     * false; the next addComment makes the count 6 and calls show() again with one comment.
     */
    public boolean show(ViewGroup container, CommentDraft session, List<Comment> reals, int commentNum) {
        this.container = container;
        this.commentSession = session;
        this.comments = reals;
        this.commentCount = commentNum;
        ensureComments();
        if (container == null || !CollectionUtils.isNotEmpty(reals)) {
            hideView();
            return false;
        }

        if (audioDisplay == null) {
            AudioPresenter presenter = AudioPresenter.create(session);
            audioDisplay = new AudioDisplayLayout(container.getContext(), presenter);
        }
        // The layout survives between calls, so it is cleared before the new listener and comments
        // go in.
        audioDisplay.clearAll();
        audioDisplay.setPostFailureListener(postFailureListener);
        audioDisplay.setComments(session, comments, commentCount);

        removeFromParent();
        bindItemClick(this.commentSession);
        showView();

        addToContainer(container, bottomMargin);

        return true;
    }

    public void pause() {
        if (audioDisplay != null) {
            audioDisplay.release();
        }
    }

    public boolean isCommentShown(Comment comment) {
        return audioDisplay != null && audioDisplay.containsComment(comment);
    }

    /**
     * visible starts false, so the first showView after the layout is created always sets VISIBLE.
     */
    public void showView() {
        if (audioDisplay == null || visible) {
            return;
        }
        visible = true;
        audioDisplay.setVisibility(View.VISIBLE);
    }


    public void updateComment(Comment comment) {
        if (audioDisplay != null) {
            audioDisplay.addComment(comment);
        }
    }

    public void hideView() {
        if (audioDisplay == null || !visible) {
            return;
        }
        visible = false;
        audioDisplay.setVisibility(View.GONE);
        // Hiding also stops the process-wide AudioPlayer while it is playing or still preparing,
        // so no clip keeps running behind a gone view.
        if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPreparing()) {
            AudioPlayer.getInstance().stop();
        }
    }

    public void refreshLikes(Comment comment) {
        if (audioDisplay != null) {
            audioDisplay.unhighlightComment(comment);
        }
    }

    /**
     * 0 before the layout or its display view exists, which makes addComment insert at the top.
     */
    public int getCurrentPlayingPosition() {
        if (audioDisplay == null || audioDisplay.getDisplayView() == null) {
            return 0;
        }
        return audioDisplay.getDisplayView().getCurrentPlayingPosition();
    }

    /**
     * Releases only the display view, while release() and pause() release the whole layout.
     */
    public void stopPlayback() {
        if (audioDisplay != null && audioDisplay.getDisplayView() != null) {
            audioDisplay.getDisplayView().release();
        }
    }
}
