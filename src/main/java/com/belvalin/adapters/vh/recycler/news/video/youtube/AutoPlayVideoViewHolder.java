/*
 * Auto-play variant of the video card holder. It marks its item's play mode as "auto" whenever a
 * player listener is set up, starts every bind muted, and hands attach and detach events to a
 * VideoPanelController after the base handling.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.autoplay.VideoPanelController;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;

public class AutoPlayVideoViewHolder extends VideoViewHolder {
    private VideoPanelController autoPlayHelper;

    public AutoPlayVideoViewHolder(View v) {
        super(v);
        autoPlayHelper = new VideoPanelController(this);
    }

    @Override
    protected void initPlayerListener() {
        super.initPlayerListener();
        if (newsItem != null) {
            newsItem.setPlayMode("auto");
        }
    }

    @Override
    protected boolean shouldShowCover() {
        return super.shouldShowCover() && !LanguageManager.getInstance().isEnabled(getContext());
    }

    @Override
    public void bindItem(int position, NewsItem newsItem) {
        // setMuted(true) is called after the base bind on each bind.
        super.bindItem(position, newsItem);
        autoPlayHelper.setMuted(true);
    }

    @Override
    public void onViewAttached(View v, int eventType) {
        super.onViewAttached(v, eventType);
        autoPlayHelper.onViewAttached(v, eventType);
    }

    @Override
    public void onViewDetached(View v, int eventType) {
        super.onViewDetached(v, eventType);
        autoPlayHelper.onViewDetached(v, eventType);
    }
}
