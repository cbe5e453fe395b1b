/*
 * Shows a news detail page whose header plays a GIF, and ties that playback to the activity
 * lifecycle. Playback stops on destroy and pauses on every stop. On resume it restarts only under
 * the Wi-Fi or config condition. A fixed scroll progress calculator is used, and related news is
 * shown once content is ready.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.GifDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.progress.FixedScrollProgress;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;

public class GifDetailActivity extends NewsDetailActivity {

    /**
     * This cast holds only because createHeaderView below always builds a GifDetailHeaderView for
     * headerView.
     */
    private GifDetailHeaderView getGifHeader() {
        return (GifDetailHeaderView) headerView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, so headerView must still hold the GIF header after the
        // parent's teardown.
        getGifHeader().stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GIF resumes on every resume while on Wi-Fi, or whenever the remote config enables
        // GIF autoplay.
        if (networkMonitor.isWifi() || DynamicConfig.getInstance()
                .isAutoPlayGif()) {
            getGifHeader().resumePlayback();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pause is unconditional, so when neither resume condition holds the GIF stays paused
        // after returning.
        getGifHeader().pausePlayback();

    }

    @Override
    protected DetailHeaderView createHeaderView() {
        return new GifDetailHeaderView(this);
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
        // Drops any previous bitmap so the visible loading view shows no stale image.
        loadingView.setImageBitmap(null);
        loadingView.setVisibility(View.VISIBLE);
    }

}
