package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.widgets.ScrollBarListView;

/**
 * Gives the detail list its scroll bar: drawn over the rows and faded out while the list rests,
 * so the list's scroll-bar panel shows and hides with it.
 */
final class ScrollBarBinder {

    private ScrollBarBinder() {
    }

    static void bind(ScrollBarListView listView) {
        listView.setVerticalScrollBarEnabled(true);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setScrollbarFadingEnabled(true);
    }
}
