/*
 * A video action bar whose comment button opens the comment screen directly instead of the detail
 * page. It first posts a CommentStateEvent with state 2 and stops every video player, so playback
 * ends before comments open. Fast repeat taps are ignored, and the bound item is used rather than
 * the argument.
 */
package com.belvalin.adapters.actionbar.variants;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.click.ClickThrottle;

import de.greenrobot.event.EventBus;

/**
 * describe:
 * 评论按钮点击事件分发
 */

public class CommentActionBar extends VideoActionBar {
    public CommentActionBar(View actionBar, VideoViewHolder holder) {
        super(actionBar, holder);
    }

    @Override
    public void onComment(NewsItem newsItem, int entityType) {
        if (ClickThrottle.isFastClick()) return;
        EventBus.getDefault().post(new CommentStateEvent(2));
        BaseVideoPlayer.stopAll();
        CommentsNavigator.open(context, this.newsItem);
    }
}
