/*
 * Relays the origin page's load events to NewsDetailActivity through a HostReference. Each event
 * is dropped when isHostAlive is false, so events arriving after the activity is gone have no
 * effect. Otherwise each maps to one host method: content ready hides the quick view, progress
 * updates the origin progress, reset shows it, and failure reports the load error.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import com.belvalin.library.video.common.ref.HostReference;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;

public class NewsDetailOriginPresenter extends HostReference<NewsDetailActivity> implements OriginNewsView.OriginNewsListener {


    public NewsDetailOriginPresenter(NewsDetailActivity newsDetailActivity) {
        super(newsDetailActivity);
    }

    @Override
    public void onContentReady() {
        if (!isHostAlive()) {
            return;
        }
        getHost().fromOriginToHideQuickView();
    }

    @Override
    public void onProgressChanged(int newProgress) {
        if (!isHostAlive()) {
            return ;
        }
        getHost().updateOriginProgress(newProgress);
    }

    @Override
    public void onPageReset() {
        if (!isHostAlive()) {
            return ;
        }
        getHost().showOriginProgress();
    }

    @Override
    public void onPageFailed() {
        if(!isHostAlive()) {
            return;
        }
        getHost().onOriginLoadFailed();
    }
}
