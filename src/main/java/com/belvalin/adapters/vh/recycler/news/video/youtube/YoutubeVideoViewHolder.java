/*
 * Video card holder for the video-alt list slot. It tags its item's play mode as "auto" when the
 * player listener is set up, starts muted on each bind, and forwards attach and detach events to a
 * VideoPanelController. A triggered loading click either plays muted directly or simulates a tap
 * on the loading view, depending on LanguageManager.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.autoplay.VideoPanelController;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;

public class YoutubeVideoViewHolder extends VideoViewHolder {
    private VideoPanelController autoPlayHelper;

    public YoutubeVideoViewHolder(View v) {
        super(v);
        autoPlayHelper = new VideoPanelController(this);
    }

    @Override
    protected void initPlayerListener() {
        super.initPlayerListener();
        // Runs on every play preparation, so the item is tagged "auto" each time the player is
        // prepared.
        if (newsItem != null) {
            newsItem.setPlayMode("auto");
        }
    }

    @Override
    public void triggerLoadingClick() {
        if (LanguageManager.getInstance().isEnabled(getContext())) {
            muteAndPlay();
        } else {
            loadingView.performClick();
        }
    }

    @Override
    protected boolean shouldShowCover() {
        // The cover is kept only if the base rule allows it and LanguageManager is off. This
        // choice decides between postAutoPlayEvent and playNext in onPlayerContainerDetached.
        return super.shouldShowCover() && !LanguageManager.getInstance().isEnabled(getContext());
    }

    @Override
    public void bindItem(int position, NewsItem newsItem) {
        // The panel controller is set to muted after the base bind on each bind.
        super.bindItem(position, newsItem);
        autoPlayHelper.setMuted(true);
    }

    @Override
    public void onViewAttached(View v, int eventType) {
        // The base call runs first, posting its event and claiming the active-player listener,
        // before the controller acts.
        super.onViewAttached(v, eventType);
        autoPlayHelper.onViewAttached(v, eventType);
    }

    @Override
    public void onViewDetached(View v, int eventType) {
        super.onViewDetached(v, eventType);
        autoPlayHelper.onViewDetached(v, eventType);
    }
}
