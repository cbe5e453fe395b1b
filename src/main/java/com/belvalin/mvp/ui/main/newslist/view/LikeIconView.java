package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

/**
 * The LikeIconView for like icon
 */
public interface LikeIconView extends BaseView {
    /**
     * Change like icon to target state
     *
     * @param newsItem    the currently newsItem
     * @param isLiked the target like style
     * @param withAnimation with anim
     */
    void onChangeLikeIcon(NewsItem newsItem, boolean isLiked, boolean withAnimation);
}
