/*
 * Click handler installed on a video player's panel. While its weakly held holder is alive, it
 * forwards the holder's news item and progress to the holder's ItemClickListener.
 */
package com.belvalin.adapters.vh.recycler.news.video.autoplay;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.listener.base.WeakTargetListener;

public class PanelClickInterceptor extends WeakTargetListener<BaseVideoViewHolder> implements View.OnClickListener {

    public PanelClickInterceptor(BaseVideoViewHolder target) {
        super(target);
    }

    @Override
    public void onClick(View v) {
        // The holder may have been collected; in that case the click is ignored.
        if (!isTargetAlive()) {
            return;
        }

        BaseVideoViewHolder targetVideo = getTarget();
        ItemClickListener listener = targetVideo.getVideoListener();
        if (listener != null) {
            NewsItem item = targetVideo.getNewsItem();
            // Saves the player's current position into the item's extras under video_poistion
            // before the callback, so the receiver can read it.
            item.extras.putLong("video_poistion", targetVideo.getPlayer().getCurrentPosition());
            listener.onItemClick(item, targetVideo.getProgress());
        }
    }
}
