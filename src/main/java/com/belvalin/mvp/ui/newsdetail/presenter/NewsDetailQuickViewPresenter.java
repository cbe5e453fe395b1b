/*
 * Forwards QuickView events to the NewsDetailActivity held by HostReference and drops them when
 * isHostAlive is false. Readiness calls restoreScrollPosition, and completion tells the host the
 * quick view finished loading content.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import com.belvalin.library.video.common.ref.HostReference;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;

public class NewsDetailQuickViewPresenter extends HostReference<NewsDetailActivity> implements QuickView.QuickViewListener {

    public NewsDetailQuickViewPresenter(NewsDetailActivity newsDetailActivity) {
        super(newsDetailActivity);
    }

    @Override
    public void onQuickViewReady() {
        if (!isHostAlive()) {
            return;
        }
        getHost().restoreScrollPosition();
    }

    @Override
    public void onQuickViewFinished() {
        if (!isHostAlive()) {
            return;
        }

        getHost().quickViewLoadContentFinish();
    }
}
