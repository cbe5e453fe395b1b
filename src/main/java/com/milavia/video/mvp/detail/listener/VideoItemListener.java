/*
 * Adds the clicks forwarded by VideoViewHolder (avatar or user name, back, follow, report and
 * video) to the news item callbacks.
 */
package com.milavia.video.mvp.detail.listener;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;

public interface VideoItemListener extends NewsItemListener {
    void onAvatarClick(NewsItem newsItem, int position);

    void onBackClick(NewsItem newsItem, int position);

    void onFollowClick(NewsItem newsItem, int position);

    /**
     * Also receives the item's root view and the report icon that was tapped.
     */
    void onReportClick(ViewGroup viewGroup, View view, NewsItem newsItem, int position);

    void onVideoClick(NewsItem newsItem, int position);
}
