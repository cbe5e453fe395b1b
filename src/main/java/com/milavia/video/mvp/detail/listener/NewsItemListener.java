/*
 * Callbacks for actions on a news item (favorite, share, report, comment, like), each given the
 * item and its position.
 */
package com.milavia.video.mvp.detail.listener;

import com.belvalin.beans.NewsItem;

public interface NewsItemListener {
    void onFavorite(NewsItem newsItem, int position);
    void onShare(NewsItem newsItem, int position);
    void onReport(NewsItem newsItem, int position);
    void onComment(NewsItem newsItem, int position);
    void onLike(NewsItem newsItem, int position);
}
