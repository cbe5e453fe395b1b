/*
 * Saves and restores the list's scroll position per article through the shared ScrollStateStore,
 * keyed by the item's url. Callers must pass a non-null header and item.
 */
package com.belvalin.mvp.ui.newsdetail.scroll;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.widgets.ScrollBarListView;

public final class ScrollPositionHelper {
    public static void saveScrollPosition(final ScrollBarListView scrollBarListView, final DetailHeaderView detailHeaderView, final NewsItem newsItem) {
        if (scrollBarListView == null || detailHeaderView.getDetailQuickView() == null) {
            return;
        }
        ScrollState state = ScrollStateStore.getInstance().get(newsItem.url);
        if (state == null) {
            state = new ScrollState();
            state.newsId = newsItem.url;
            // For a new record the height is the title, subscribe and web view heights added
            // together. An existing record keeps the height it was first given.
            state.height = detailHeaderView.getTitleView().getHeight() + detailHeaderView.getNewsSubscribeView().getHeight() + detailHeaderView.getDetailQuickView().getWebViewHeight();
        }
        // Once the header has scrolled out of view, store it as fully scrolled past.
        int top;
        // For example, with a height of 2000, a top of −800 is stored as −800, while a top of
        // −2500, or any later first row, is stored as −2000.
        if (scrollBarListView.getFirstVisiblePosition() == 0 && scrollBarListView.getChildCount() > 0 && Math.abs(scrollBarListView.getChildAt(0).getTop()) < state.height) {
            top = scrollBarListView.getChildAt(0).getTop();
        }
        else {
            top = -state.height;
        }
        state.top = top;
        ScrollStateStore.getInstance().put(state);
    }

    public static void restoreScrollPosition(final ScrollBarListView scrollBarListView, final DetailHeaderView detailHeaderView, final NewsItem newsItem) {
        if (scrollBarListView == null) {
            return;
        }
        // Tabs, ads and articles without a visible quick view are never restored.
        if (!newsItem.isTab() && !newsItem.isAd() && detailHeaderView.getDetailQuickView() != null && detailHeaderView.getDetailQuickView().getVisibility() == View.VISIBLE) {
            final ScrollState state = ScrollStateStore.getInstance().get(newsItem.url);
            if (state == null) {
                return;
            }
            // Waits 100 ms so that the list has laid out its first child before the stored top is
            // applied.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View child = scrollBarListView.getChildAt(0);
                    if (child != null) {
                        child.setTop(state.top);
                    }
                }
            }, 100L);
        }
    }
}
