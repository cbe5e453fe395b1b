/*
 * Shows a news detail page with an image header and a fixed scroll progress calculator. It shows
 * related news once content is ready, and a blank, visible loading view while loading.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.ImageDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.progress.FixedScrollProgress;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;

public class ImageDetailActivity extends NewsDetailActivity {

    @Override
    protected DetailHeaderView createHeaderView() {
        return new ImageDetailHeaderView(this);
    }

    @Override
    protected ScrollProgressCalculator createProgressCalculator() {
        return new FixedScrollProgress();
    }

    @Override
    protected void onContentReady() {
        showRelatedNews();
    }

    @Override
    protected void showLoadingState() {
        // Clears the old bitmap before the loading view appears.
        loadingView.setImageBitmap(null);
        loadingView.setVisibility(View.VISIBLE);
    }
}
