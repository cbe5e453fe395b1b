/*
 * Progress for video articles, where scroll depth does not count. updateProgress always reports 1.
 * getProgress instead returns the header's play percent, so headerView must be a YoutubeHeader.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.widgets.ScrollBarListView;

public class YoutubeScrollProgress extends ScrollProgressCalculator {
    @Override
    protected float clampProgress(final float progress) {
        return ((YoutubeHeader)this.headerView).getPlayPercent();
    }

    @Override
    public float updateProgress(final ScrollBarListView scrollBarListView) {
        if (scrollBarListView == null || this.isHeaderMissing()) {
            return 1.0f;
        }
        // The offset uses the header's article area height instead of the screen height; progress
        // stays at 1 either way.
        this.scrollOffset = Math.abs(scrollBarListView.getChildAt(0).getTop()) + this.headerView.getArticleAreaHeight();
        this.currentProgress = 1.0f;
        this.maxProgress = 1.0f;
        return this.maxProgress;
    }

    @Override
    protected boolean isHeaderMissing() {
        return this.headerView == null;
    }
}
