/*
 * Shows or hides a bar in the news list view based on scroll distance and direction. attach stores
 * the listener and the screen height; onScrolled adds each dy to a running offset and tells the
 * listener VISIBLE or GONE. Nothing happens until attach has run or after clearListener.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;

public class ScrollVisibilityController {

    int screenHeight;
    /**
     * Sum of every dy seen since creation.
     */
    int scrollOffset;
    NewsListView listener;

    private boolean shouldShowBar(RecyclerView recyclerView, int dy) {
        // Shows only on an upward scroll of more than 30 px per event, deeper than one screen
        // height, with the first visible position past 3. Example: dy -40, offset 3000, height
        // 2000, position 6.
        return dy < -30 && scrollOffset > screenHeight && hasScrolledPastItems(recyclerView);
    }

    private boolean shouldHideBar(RecyclerView recyclerView, int dy) {
        // Any one condition hides the bar: a downward step over 30, an offset within the first
        // screen or first visible position 3 or less.
        return dy > 30 || scrollOffset < screenHeight || !hasScrolledPastItems(recyclerView);
    }

    private boolean hasScrolledPastItems(RecyclerView recyclerView) {
        // The cast requires the RecyclerView to use a LinearLayoutManager.
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 3;
    }

    public void clearListener() {
        listener = null;
    }

    public void attach(Context mContext, NewsListView listener) {
        this.listener = listener;
        screenHeight = ScreenUtils.getScreenSize(mContext).y;
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(listener == null) return;

        scrollOffset += dy;
        // Show is checked first; steps between -30 and 30 deep in the list match neither rule, so
        // the bar keeps its state.
        if(shouldShowBar(recyclerView, dy)) {
            listener.removeItem(View.VISIBLE);
        } else if(shouldHideBar(recyclerView, dy)) {
            listener.removeItem(View.GONE);
        }
    }
}
