/*
 * Joins the favorite and like icon roles with access to the detail screen's action bar view.
 */
package com.belvalin.mvp.ui.newsdetail.view;

import android.view.View;

import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;

public interface DetailActionBarHost extends FavIconView, LikeIconView {
    View getActionBarView();
}
