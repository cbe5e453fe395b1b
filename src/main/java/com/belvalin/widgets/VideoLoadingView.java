/*
 * Drives a video placeholder overlay inflated into this FrameLayout: a cover image, a buffering
 * spinner and a play button, plus download controls (a start button, a cancel button and a
 * DonutProgress ring). Public methods move the overlay between states by toggling child
 * visibility, and changes that show or hide the download start button also reset the play button's
 * right margin through setStartRightMargin. Child references are looked up once in initViews right
 * after inflation, so the public methods expect the layout to define all six ids.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.R;

/**
 * app 视频的启动按钮、缓冲进度条等
 */
public class VideoLoadingView extends FrameLayout {
    private ImageView coverView;
    private ProgressBar loadingBar;
    private ImageView startButton;
    private ImageView downloadStartButton;
    private ImageView downloadCancelButton;
    private DonutProgress downloadProgress;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so inflation and child lookup happen once per
     * instance.
     */
    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_video_loading_view, this);
        initViews();
    }

    /**
     * Gives the play button a 50dp right margin while the download start control is showing, and
     * none otherwise. The cast expects the button's layout params to be FrameLayout ones.
     */
    private void setStartRightMargin(boolean isDownloadStartVisible) {
        if(startButton != null) {
            FrameLayout.LayoutParams lp = (LayoutParams) startButton.getLayoutParams();
            lp.rightMargin = isDownloadStartVisible ? ScreenUtils.dpToPx(getContext(), 50) : 0;
            startButton.setLayoutParams(lp);
        }
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.video_cover);
        loadingBar = (ProgressBar) findViewById(R.id.video_loading);
        startButton = (ImageView) findViewById(R.id.video_start);
        downloadStartButton = (ImageView) findViewById(R.id.video_download_start);
        downloadCancelButton = (ImageView) findViewById(R.id.video_download_cancel);
        downloadProgress = (DonutProgress) findViewById(R.id.video_download_progress);
    }

    public void showLoading() {
        VideoLoadingView.this.setVisibility(View.VISIBLE);
        // Not clickable while buffering, so the overlay does not consume taps; showStartButton
        // turns clicks back on.
        VideoLoadingView.this.setClickable(false);
        startButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
    }

    public void showStartButton() {
        VideoLoadingView.this.setVisibility(View.VISIBLE);
        VideoLoadingView.this.setClickable(true);
        startButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        // Reads the download button's current state, and showDownloadStart and hideDownload
        // re-adjust the margin themselves when called later.
        setStartRightMargin(downloadStartButton.getVisibility() == View.VISIBLE);

    }

    public void show() {
        VideoLoadingView.this.setVisibility(View.VISIBLE);
    }

    /**
     * Only the root is hidden and child visibilities stay as they were, so a later show() brings
     * back the previous state, unlike after hideAll.
     */
    public void hide() {
        VideoLoadingView.this.setVisibility(View.GONE);
    }

    /**
     * Also hides the cover, spinner and play button, so show() alone afterwards displays an empty
     * overlay until showLoading or showStartButton runs.
     */
    public void hideAll() {
        VideoLoadingView.this.setVisibility(View.GONE);
        VideoLoadingView.this.setClickable(false);
        startButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
    }

    public void hideDownload() {
        downloadStartButton.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        downloadCancelButton.setVisibility(View.GONE);
        setStartRightMargin(false);
    }

    public void showDownloadStart() {
        downloadStartButton.setVisibility(View.VISIBLE);
        downloadStartButton.setClickable(true);
        downloadProgress.setVisibility(View.GONE);
        downloadCancelButton.setVisibility(View.GONE);

        setStartRightMargin(true);
    }

    public void startDownloadProgress() {
        // Download progress only appears next to the play button; if the play button is hidden, as
        // after showLoading, all download controls are hidden instead.
        if (startButton.getVisibility() != View.VISIBLE) {
            hideDownload();
            return;
        }

        setStartRightMargin(true);
        downloadStartButton.setVisibility(View.GONE);
        downloadCancelButton.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);

        // Resets the ring each time a download begins; callers then update it through
        // getDownProgress.
        downloadProgress.setProgress(0);
        downloadProgress.setMax(0);
    }

    public void showDownloadingTip() {
        if (startButton.getVisibility() != View.VISIBLE) {
            ToastUtils.show(getContext(),R.string.downloading);
        }
    }

    /**
     * The getters expose the child views so callers can attach listeners, drive progress or set
     * the cover image.
     */
    public ImageView getDownCancel() {
        return downloadCancelButton;
    }

    public DonutProgress getDownProgress() {
        return downloadProgress;
    }

    public ImageView getDownloadStartBtn() {
        return downloadStartButton;
    }

    public ImageView getVideoCover(){
        return coverView;
    }
}
