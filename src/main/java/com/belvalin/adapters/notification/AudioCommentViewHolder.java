/*
 * Notification row for audio comments: the control container is wrapped in a ClickablePlayerView
 * that is bound to each comment. A tap on the control toggles playback and then clicks the whole
 * row, so the row's click handling, such as marking it read, runs too. Changing the read state
 * also refreshes the player before the base colors are applied.
 */
package com.belvalin.adapters.notification;

import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.display.player.ClickablePlayerView;
import com.belvalin.R;

class AudioCommentViewHolder extends BaseCommentViewHolder {
    private View controlContainer;
    private ClickablePlayerView controlView;

    public AudioCommentViewHolder(View itemView) {
        super(itemView);
        controlContainer = itemView.findViewById(R.id.display_control_container);
        controlView = new ClickablePlayerView(controlContainer);
    }

    @Override
    protected void bindComment(final Comment comment) {
        controlView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlView.togglePlay(null);
                itemView.performClick();
            }
        });
        controlView.bind(comment);
    }

    @Override
    void setReadState(boolean isRead) {
        // The player refreshes first so its display matches before the name color and unread dot
        // change.
        controlView.onRefresh();
        super.setReadState(isRead);
    }
}
