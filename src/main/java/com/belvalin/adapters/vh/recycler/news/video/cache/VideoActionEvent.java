/*
 * Carries a view holder and its list position on the event bus, so a subscriber can act on that
 * row.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache;

import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;

public class VideoActionEvent {

    public VideoViewHolder video;

    public int position;

    /**
     * create does not set this, so it stays 0 until the sender assigns it.
     */
    public int type;

    private VideoActionEvent(VideoViewHolder viewHolder, int pos){
        this.video = viewHolder;
        this.position = pos;
    }

    public static VideoActionEvent create(VideoViewHolder video, int position){
        return new VideoActionEvent(video, position);
    }
}
