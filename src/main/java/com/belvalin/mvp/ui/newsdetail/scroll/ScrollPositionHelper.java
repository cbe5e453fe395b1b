package com.belvalin.mvp.ui.newsdetail.scroll;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.widgets.ScrollBarListView;

public final class ScrollPositionHelper {
    /**
     * Keeps one entry per url; an existing entry's height is reused. The header and item must be
     * non-null.
     */
    public static void saveScrollPosition(final ScrollBarListView scrollBarListView, final DetailHeaderView detailHeaderView, final NewsItem newsItem) {
        if (scrollBarListView == null || detailHeaderView.getDetailQuickView() == null) {
            return;
        }
        ScrollState value = ScrollStateStore.getInstance().get(newsItem.url);
        if (value == null) {
            value = new ScrollState();
            value.newsId = newsItem.url;
            // Height is measured only on the first save: title + subscribe view + web view.
            value.height = detailHeaderView.getTitleView().getHeight() + detailHeaderView.getNewsSubscribeView().getHeight() + detailHeaderView.getDetailQuickView().getWebViewHeight();
        }
        // Once the header has scrolled out of view, store it as fully scrolled past.
        int height;
        // Keeps the real offset only while row 0 is first and has moved less than the stored
        // height.
        if (scrollBarListView.getFirstVisiblePosition() == 0 && scrollBarListView.getChildCount() > 0 && Math.abs(scrollBarListView.getChildAt(0).getTop()) < value.height) {
            height = scrollBarListView.getChildAt(0).getTop();
        }
        else {
            height = -value.height;
        }
        value.top = height;
        ScrollStateStore.getInstance().put(value);
    }

    public static void restoreScrollPosition(final ScrollBarListView scrollBarListView, final DetailHeaderView detailHeaderView, final NewsItem newsItem) {
        if (scrollBarListView == null) {
            return;
        }
        // Restores only for items that are neither tab nor ad and whose quick view is visible (0
        // is View.VISIBLE).
        if (!newsItem.isTab() && !newsItem.isAd() && detailHeaderView.getDetailQuickView() != null && detailHeaderView.getDetailQuickView().getVisibility() == 0) {
            final ScrollState value = ScrollStateStore.getInstance().get(newsItem.url);
            if (value == null) {
                return;
            }
            // Applied 100 ms later on the main thread; if the list has no child by then, nothing
            // changes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View child = scrollBarListView.getChildAt(0);
                    if (child != null) {
                        child.setTop(value.top);
                    }
                }
            }, 100L);
        }
    }
}
