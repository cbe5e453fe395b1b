/*
 * Controller, not a view, that NewsDetailActivity uses to manage the quick view overlay: the
 * failure and tip layout, the origin-failed message, the summary task and an optional banner ad.
 * showSummary is the entry point. Its first call inflates the quick view stub and wires the views;
 * each call then lets showContent either show the origin-failed view or start a SummaryTask on the
 * thread pool. showFailure fills the failure message by network state. release destroys the ad,
 * cancels an unfinished task and drops the activity, after which showSummary and showFailure
 * return early.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.ad.banner.BannerAdListener;
import com.belvalin.ad.banner.strategy.BannerStrategy;
import com.belvalin.ad.banner.strategy.DefaultBannerStrategy;
import com.belvalin.ad.banner.view.BannerAdView;
import com.belvalin.ad.util.ResourceHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.util.ref.WeakReferenceHolder;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.summary.SummaryTask;
import com.belvalin.R;

public class SummaryPanel {

    protected NewsItem newsItem;
    private RelativeLayout failedLayout;
    private TextView tipButton;
    private TextView tipText;
    public View alphaView;
    private RelativeLayout tipLayout;

    private NewsDetailActivity activity;
    public ViewStub summaryStub;
    private ViewStub originFailedStub;
    private View originFailedView;
    /**
     * Set by showFailure to its refresh argument and read by showContent to choose the failure
     * path.
     */
    public boolean failed;
    private SummaryTask summaryTask;

    private BannerAdView adView;
    private BannerStrategy adLoader;
    private FrameLayout admobParent;
    /**
     * Forwarded by the tip button's click handler; may be set before or after the views exist.
     */
    View.OnClickListener tipClickListener;
    private ViewStub quickViewStub;


    public SummaryPanel(final NewsDetailActivity activity, NewsItem newsItem) {
        this.activity = activity;
        this.newsItem = newsItem;
    }

    private void bindAdView(BannerAdView adView) {
        this.adView = adView;
        // Adds the banner only once, only while the container is visible, at full width, 50dp high
        // and centered; admobParent is set in loadAd before the ad loader that calls this is
        // created.
        if (activity != null && this.adView != null && this.adView.getView() != null
                && this.adView.getView().getParent() == null && admobParent.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(activity, 50));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            admobParent.addView(this.adView.getView(), lp);
        }
    }

    private void showContent(boolean refresh) {
        // On the failed path an existing origin-failed view is reused and the summary and progress
        // bar are hidden; otherwise showFailure inflates and fills it.
        if (failed) {
            if (originFailedView != null) {
                originFailedView.setVisibility(View.VISIBLE);
                if (summaryTask != null) {
                    summaryTask.hideSummary();
                }
                activity.mProgressBar.setVisibility(View.GONE);
            } else {
                showFailure(refresh);
            }
        } else {
            loadSnapshot(newsItem, refresh);
        }
    }

    private void adjustTipHeight() {
        if (activity == null) {
            return;
        }

        // Non-hot news hides the tip; hot news gets half the usable height, e.g. (1920 - 60 status
        // - 120 nav - 90 for 30dp) / 2 = 825 px, pinned to the bottom.
        if (newsItem != null && !newsItem.isHot) {
            tipLayout.setVisibility(View.INVISIBLE);
        } else {
            int height = (ScreenUtils.getScreenHeight(activity) -
                    ScreenUtils.getStatusBarHeight(activity) -
                    ScreenUtils.getNavigationBarHeight(activity) -
                    ScreenUtils.dp2px(activity, 30)) / 2;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tipLayout.setLayoutParams(lp);
        }
    }

    private boolean isSnapshotRunning() {
        return summaryTask != null && summaryTask.hasSummary();
    }

    /**
     * Loads advertisement.
     */
    private void loadAd() {
        // Only with the overlay banner enabled and featured news; AdMob is the only platform
        // requested.
        if (BannerAdConfig.getInstance().isOverlayBannerEnabled() && newsItem.isFeatured) {
            admobParent = (FrameLayout) failedLayout.findViewById(R.id.admob_parent_layout);
            adLoader = new DefaultBannerStrategy(activity, "summary_", new SummaryAdListener(this));
            adLoader.setPlatforms(new String[]{"admob"});
            adView = adLoader.getBannerView();
            adLoader.refresh();
        }
    }

    public void hideTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setTipClickListener(View.OnClickListener listener) {
        tipClickListener = listener;
    }

    /**
     * Starts the summary task for the news unless refreshing, a task already exists,
     * or the news has no detail text.
     *
     * @param newsItem news
     * @param refresh  is need refresh
     */
    public void loadSnapshot(NewsItem newsItem, boolean refresh) {
        this.newsItem = newsItem;

        // Returns on refresh, for news not marked new, before showSummary has found the summary
        // stub, or once a task exists, so at most one SummaryTask runs per panel.
        if (refresh || newsItem == null || !newsItem.isNew || summaryStub == null
                || summaryTask != null || isSnapshotRunning()) {
            return;
        }

        if (TextUtils.isEmpty(this.newsItem.getDetailText())) {
            return;
        }

        summaryTask = new SummaryTask(activity, this.newsItem, summaryStub);
        // The thread pool executor lets the task run alongside other AsyncTasks instead of queuing
        // on the serial default.
        summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showSummary(boolean refresh) {
        if (activity == null || newsItem == null) {
            return;
        }

        // After the first inflate the stub leaves the hierarchy, so this lookup can return null;
        // failedLayout then marks the views as already built.
        quickViewStub = (ViewStub) activity.findViewByIdAndCast(R.id.quick_view_stub);
        if (quickViewStub == null && failedLayout == null) {
            return;
        }

        if (failedLayout == null) {
            // Order matters: loadAd needs failedLayout and adjustTipHeight needs tipLayout, so
            // both are looked up before those calls.
            View quickView = quickViewStub.inflate();
            failedLayout = (RelativeLayout) quickView.findViewById(R.id.quick_view_summary_failed_layout);
            originFailedStub = (ViewStub) quickView.findViewById(R.id.origin_failed_stub);
            tipText = (TextView) quickView.findViewById(R.id.quick_view_tip_tv);
            loadAd();
            tipLayout = (RelativeLayout) quickView.findViewById(R.id.quick_tip_layout);
            adjustTipHeight();

            tipButton = (TextView) quickView.findViewById(R.id.quick_tip_btn);
            summaryStub = (ViewStub) quickView.findViewById(R.id.summary_layout_viewstub);
            alphaView = failedLayout.findViewById(R.id.summary_alpha_view);

            tipButton.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipClickListener != null) {
                        tipClickListener.onClick(v);
                    }
                }
            }));

            // Consumes every touch so taps do not reach the views beneath the overlay.
            failedLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (failedLayout.getVisibility() != View.VISIBLE) {
            failedLayout.setVisibility(View.VISIBLE);
        }

        showContent(refresh);
    }

    public void showAlphaView() {
        if (alphaView != null) {
            alphaView.setVisibility(View.VISIBLE);
        }
    }

    public void showFailure(boolean refresh) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The failure state follows the refresh flag, so showContent takes the failed path only
        // after a refreshing failure.
        failed = refresh;

        // Does nothing until showSummary has inflated the quick view, which also sets the tip
        // views used below.
        if (originFailedStub != null) {
            if (originFailedView == null) {
                originFailedView = originFailedStub.inflate();
            }
            ImageView failedImg = (ImageView) originFailedView.findViewById(R.id.origin_failed_iv);
            TextView failedTv = (TextView) originFailedView.findViewById(R.id.origin_failed_tv);
            // Chooses the no-network image and text when offline, the generic load-failure ones
            // otherwise.
            if (!ScreenUtils.isNetworkAvailable(activity)) {
                failedImg.setImageResource(R.drawable.origin_no_net_img);
                failedTv.setText(R.string.no_network);
            } else {
                failedImg.setImageResource(R.drawable.origin_failed_img);
                failedTv.setText(R.string.origin_load_failed);
            }

            tipButton.setText(ResourceHelper.getString(R.string.snapshot));
            tipText.setText(ResourceHelper.getString(R.string.origin_fail_snapshot_tip));

            if (summaryTask != null) {
                summaryTask.hideSummary();
            }

            activity.mProgressBar.setVisibility(View.GONE);
        }
    }

    public void hideFailedLayout() {
        if (failedLayout != null && failedLayout.getVisibility() != View.GONE) {
            failedLayout.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (failedLayout != null) {
            failedLayout.removeAllViews();
        }

        if (adLoader != null) {
            adLoader.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (summaryTask != null) {
            // Only an unfinished task is cancelled, with interruption allowed.
            if (summaryTask.getStatus() != AsyncTask.Status.FINISHED) {
                summaryTask.cancel(true);
            }
        }

        // Dropping the activity makes showSummary and showFailure no-ops from here on.
        activity = null;
    }

    /**
     * Static, so it holds no implicit reference to the panel; it reaches the panel only through
     * hasReference and getReference.
     */
    private static class SummaryAdListener extends WeakReferenceHolder<SummaryPanel> implements BannerAdListener {

        public SummaryAdListener(SummaryPanel owner) {
            super(owner);
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdFailed(int code, String message) {

        }

        @Override
        public void onAdLoaded(BannerAdView bannerView) {
            // Binds only while the panel is still referenced; the clicked and failed callbacks do
            // nothing.
            if (bannerView != null && bannerView.getView() != null) {
                if (hasReference()) {
                    getReference().bindAdView(bannerView);
                    Log.e("", "### summary onLoadAdSuccess");
                }
            }
        }
    }
}
