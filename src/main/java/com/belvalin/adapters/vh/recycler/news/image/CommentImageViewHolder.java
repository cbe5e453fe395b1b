/*
 * Image card that also shows a news item's comments through a NewsCommentDisplay presenter placed
 * in container. Binds and detaches go straight to the presenter. Clicks open the comment page and
 * long clicks open the comment menu when a presenter is set. Audio-post callbacks reach the
 * presenter only for non-null audio comments.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.view.View;
import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.ui.posting.AudioPostHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.comment.NewsCommentDisplay;
import com.videolibrary.ui.listener.OnItemActionListener;

@Deprecated
public class CommentImageViewHolder extends BaseImageViewHolder implements AudioPostHolder, OnItemActionListener {
    protected NewsCommentDisplay presenter;
    protected ViewGroup container;

    protected CommentImageViewHolder() {
        super(null);
    }

    /**
     * True only with a presenter, a non-null comment and comment.isAudio(); the three audio
     * callbacks use it to drop every other case.
     */
    private boolean isValidComment(Comment comment) {
        return presenter != null && comment != null && comment.isAudio();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        presenter.release();
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);
        // Comments are shown after the image binding, with 0 as the last argument.
        presenter.showComments(container, item, 0);
    }

    @Override
    public void onItemClick(View v, int position) {
        if (presenter != null) {
            presenter.openCommentPage();
        }
    }

    @Override
    public void updateAudioState(Comment comment, boolean playing) {
        // A valid comment is passed to presenter.addComment whatever the playing flag says, since
        // that flag is not read here.
        if (isValidComment(comment)) {
            presenter.addComment(comment);
        }
    }

    @Override
    public void onItemLongClick(View v, int pos) {
        if (presenter != null) {
            presenter.showCommentMenu();
        }
    }

    @Override
    public void clearFailedState(Comment comment) {
        if (isValidComment(comment)) {
            presenter.clearFailedComment(comment);
        }
    }

    @Override
    public void showFailedState(Comment comment) {
        if (isValidComment(comment)) {
            presenter.showFailedComment(comment);
        }
    }
}
