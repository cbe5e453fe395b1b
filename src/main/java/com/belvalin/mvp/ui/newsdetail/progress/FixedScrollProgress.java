/*
 * Reports a constant progress of 1 while keeping the video subclass's scroll handling.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

public class FixedScrollProgress extends YoutubeScrollProgress {
    @Override
    protected float clampProgress(final float progress) {
        return 1.0f;
    }

    @Override
    protected boolean isHeaderMissing() {
        return this.headerView == null;
    }
}
