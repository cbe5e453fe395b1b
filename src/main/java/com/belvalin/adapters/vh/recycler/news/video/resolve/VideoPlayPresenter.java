/*
 * Forwards resolved items to the attached VideoViewHolder. play calls onBind only while a view is
 * attached, so results that arrive after detachment are dropped, and a null item is passed
 * through.
 */
package com.belvalin.adapters.vh.recycler.news.video.resolve;

import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.mvp.presenter.BasePresenter;

public class VideoPlayPresenter extends BasePresenter<VideoViewHolder> {

    public VideoPlayPresenter(VideoViewHolder vh) {
        super(vh);
    }

    public void play(NewsItem item, int position) {
        if (isAttached()) {
            getView().onBind(item, position);
        }
    }
}
