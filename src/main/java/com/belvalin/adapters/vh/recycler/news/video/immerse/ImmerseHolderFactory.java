/*
 * Supplies the immersive variants for the feed's video rows. Both layout hooks return the same
 * immerse layout, the two video hooks build ImmerseVideoHolder, and the two for-you hooks build
 * ImmerseLiteHolder.
 */
package com.belvalin.adapters.vh.recycler.news.video.immerse;

import android.view.View;

import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.res.R;

public class ImmerseHolderFactory extends NewsViewFactory {

    @Override
    protected int getVideoYoutubeLayout() {
        // The for-you hook below returns this layout as well, so both row kinds inflate the same
        // view tree.
        return R.layout.news_item_video_youtube_for_immerse;
    }

    @Override
    protected BaseVideoViewHolder createVideoHolder(View root) {
        return new ImmerseVideoHolder(root);
    }

    @Override
    protected int getForYouVideoLayout() {
        return R.layout.news_item_video_youtube_for_immerse;
    }

    @Override
    protected BaseVideoViewHolder createForYouHolder(View root) {
        return new ImmerseLiteHolder(root);
    }

    @Override
    protected BaseVideoViewHolder createForYouAltHolder(View root) {
        // The alternate for-you hook returns the same lite holder as the plain one.
        return new ImmerseLiteHolder(root);
    }

    @Override
    protected BaseVideoViewHolder createVideoAltHolder(View root) {
        return new ImmerseVideoHolder(root);
    }

}
