/*
 * Measures how far a reader has got through an article's web content from the list's scroll
 * position. updateProgress records the furthest point reached, and getProgress returns it after
 * clampProgress, which subclasses override to change how the value is reported.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.R;
import com.belvalin.support.NumberUtils;
import com.belvalin.widgets.ScrollBarListView;

public class ScrollProgressCalculator {
    /**
     * Highest ratio seen so far; it never drops when the reader scrolls back up.
     */
    protected Float maxProgress;
    protected float currentProgress;
    protected float scrollOffset;
    protected int relatedHeight;
    protected DetailHeaderView headerView;

    /**
     * Share of the web content visible on the first screen: the screen height, minus the status
     * bar and the title/media height, divided by the web view height. For example, (1920 − 60 −
     * 300) / 3120 = 0.5.
     */
    private float computeQuickViewProgress() {
        if (this.headerView == null) {
            return 0.0f;
        }
        final QuickView detailQuickView = this.headerView.getDetailQuickView();

        if (detailQuickView == null || detailQuickView == null) {
            return 0.0f;
        }

        return 1.0f * (ScreenUtils.getScreenHeight(detailQuickView.getContext()) - ScreenUtils.getStatusBarHeight(BelvaLinApp.getInstance()) - this.headerView.getTitleAndMediaHeight()) / detailQuickView.getWebViewHeight();
    }

    // Negative or NaN values count as fully read; zero falls back to the share visible on the first screen.
    protected float clampProgress(float progress) {
        if (progress < 0.0f || Float.isNaN(progress)) {
            progress = 1.0f;
        } else if (NumberUtils.isNearZero(progress)) {
            progress = this.computeQuickViewProgress();
        }
        return progress;
    }

    public float updateProgress(final ScrollBarListView scrollBarListView) {
        if (scrollBarListView == null) {
            return 0.0f;
        }

        if (this.isHeaderMissing()) {
            return 0.0f;
        }

        // The bottom edge of the visible area in list coordinates. This expects the list to have
        // at least one child.
        this.scrollOffset = Math.abs(scrollBarListView.getChildAt(0).getTop()) + ScreenUtils.getScreenHeight(scrollBarListView.getContext());

        // Subtracting the header's title/media and top ad heights leaves the distance scrolled
        // into the web content.
        this.scrollOffset -= this.headerView.getTitleAndMediaHeight() + this.headerView.getTopAdLayoutHeight();

        // For example, top −500 on a 1920 px screen with a 400 px header gives 2020 / 4040 = 0.5.
        this.currentProgress = this.scrollOffset * 1.0f / this.headerView.getDetailQuickView().getWebViewHeight();
        this.maxProgress = Math.max(this.currentProgress, this.maxProgress);

        // Zero web view height makes the ratio NaN or infinite. In that case the maximum is
        // replaced by the current value rather than kept.
        if (this.maxProgress.isNaN() || this.maxProgress.isInfinite()) {
            this.maxProgress = this.currentProgress;
        }

        return this.maxProgress;
    }

    public void setHeaderView(final DetailHeaderView headerView) {
        this.headerView = headerView;
        // Computed once, from the first non-null header: the related-news dimension plus 20 dp.
        if (this.relatedHeight == 0 && this.headerView != null) {
            this.relatedHeight = headerView.getContext().getResources().getDimensionPixelSize(R.dimen.news_related_height) + ScreenUtils.dpToPx(headerView.getContext(), 20.0f);
        }
    }

    protected boolean isHeaderMissing() {
        return this.headerView == null || this.headerView.getDetailQuickView() == null;
    }

    public float getProgress() {
        final float max = Math.max(this.maxProgress, this.currentProgress);
        return this.clampProgress(max);
    }

    public ScrollProgressCalculator() {
        this.maxProgress = 0.0f;
        this.currentProgress = 0.0f;
        this.relatedHeight = 0;
    }
}
