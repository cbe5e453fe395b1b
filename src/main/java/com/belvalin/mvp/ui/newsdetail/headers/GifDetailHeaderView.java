/*
 * Detail header for GIF items. bindNewsItem builds the base title and media rows but hides them,
 * inflates the GIF layout into this view and binds a VideoViewHolder to it, then adds the like and
 * ad rows. Playback pauses on every detach and resumes on reattach only if the holder has already
 * played and a detach has happened.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.player2.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

public class GifDetailHeaderView extends DetailHeaderView {

    private VideoViewHolder gifHolder;

    private View contentView;

    /**
     * Set on the first detach and never cleared, so the first attach never resumes playback.
     */
    private boolean wasDetached = false;

    public GifDetailHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void addTitleAndMedia() {
        super.addTitleAndMedia();

        // hide the media and title views
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(GONE);
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);

        // This order places the GIF content between the hidden title and media rows and the like
        // and ad rows.
        addTitleAndMedia();
        addContentView();
        addHeaderViews();
    }

    @Override
    protected void addContentView() {
        // Inflating with this view as the root attaches the layout and returns this view, so the
        // holder is built on the whole header.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.detail_gif_header, this);
        gifHolder = new VideoViewHolder(contentView);
        gifHolder.bindItem(0, newsItem);
        gifHolder.clearClickListeners();

        gifHolder.refreshDetail();
    }

    @Override
    public void onContentReady() {
        // hide the title and media part
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (gifHolder != null && gifHolder.isPlayed() && wasDetached) {
            resumePlayback();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wasDetached = true;

        pausePlayback();
    }

    public void resumePlayback() {
        if (gifHolder != null && gifHolder.getPlayer() != null) {
            gifHolder.getPlayer().resume();
        }
    }

    public void pausePlayback() {
        if (gifHolder != null && gifHolder.getPlayer() != null) {
            gifHolder.getPlayer().pause();
        }
    }

    /**
     * Releases the player instead of pausing it; like the other playback methods, it does nothing
     * without a holder or player.
     */
    public void stopPlayback() {
        if (gifHolder != null && gifHolder.getPlayer() != null) {
            gifHolder.getPlayer().release();
        }
    }
}
