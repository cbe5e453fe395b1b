package com.belvalin.mvp.ui.main.newslist.view;

import com.simple.mvp.BaseView;

/**
 * The FavIconView for fav icon
 */
public interface FavIconView extends BaseView {
    /**
     * Change fav icon to target state
     *
     * @param isFav the target fav style
     */
    void onChangeFavIcon(boolean isFav, int count, boolean animate);
}
