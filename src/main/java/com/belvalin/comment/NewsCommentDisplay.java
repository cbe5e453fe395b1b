/*
 * Shows a news item's comments through the inherited audio display controller. It also opens the
 * comments list page for that same item. showComments must succeed first: it maps the news to a
 * comment via CommentMapper and passes it to show together with its comments and play count. The
 * page methods then depend on the display and session left by that show call.
 */
package com.belvalin.comment;

import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.display.AudioDisplayController;
import com.brivotec.comment.ui.CommentsListActivity;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.comments.CommentMapper;
import com.belvalin.voiceguide.VoiceGuide;

import java.util.ArrayList;

public class NewsCommentDisplay extends AudioDisplayController {

    public boolean showComments(ViewGroup parent, NewsItem news, int bottomMargin) {
        // A null news item returns false without touching the view.
        if (news == null) {
            return false;
        }
        // A null list is replaced on the news object itself, so show and later updates share one
        // list.
        if (news.comments == null) {
            news.comments = new ArrayList<>();
        }
        // Stored before show is called.
        this.bottomMargin = bottomMargin;
        boolean result = show(parent, CommentMapper.toComment(news), news.comments, news.playCount);
        if (result) {
            // The voice guide is added only after a successful show.
            new VoiceGuide().showVoiceGuide(parent);
        }
        return result;
    }

    /**
     * Opens the comments page of the shown news; nothing happens before a successful show.
     */
    public void openCommentPage() {
        if (audioDisplay != null && commentSession != null) {
            CommentsListActivity.start(audioDisplay.getContext(), commentSession);
        }
    }

    /**
     * Opens the comments page with the reply input shown.
     */
    public void showCommentMenu() {
        if (audioDisplay != null && commentSession != null) {
            CommentsListActivity.start(audioDisplay.getContext(), commentSession, true);
        }
    }

    /**
     * The comment was posted: its failed mark goes.
     */
    public void clearFailedComment(Comment comment) {
        updateComment(comment);
    }

    public void showFailedComment(Comment comment) {
        if (audioDisplay != null) {
            // Removes the comment from the current display. Does nothing when no display exists
            // yet.
            audioDisplay.removeComment(comment);
        }
    }
}
