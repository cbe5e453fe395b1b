/*
 * Picks at most one first-run tip for the news detail page and shows it three seconds later
 * through the given Handler. showTips tries the swipe-back tip first, then the favorite tip, and
 * otherwise only evaluates the comment-tip condition. A shown tip sets tipShown, which blocks
 * further tips from this controller, and records its flag in AppSettings2, which later checks
 * read. Tip views are inflated from ViewStubs when first shown, and hideTips hides whichever
 * exist.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings2;
import com.belvalin.mvp.ui.newsdetail.presenter2.DetailCommentTipPresenter;
import com.belvalin.mvp.ui.newsdetail.tooltip.MarginTip;
import com.belvalin.mvp.ui.newsdetail.tooltip.TriangleTip;
import com.belvalin.R;

public class NewsDetailTipController {
    private View swipeBackTipView;
    private View favoriteTipView;
    private MarginTip swipeBackTip;
    private TriangleTip favoriteTip;

    /**
     * Set when either delayed tip actually runs; every should or can check reads it.
     */
    private boolean tipShown = false;

    protected DetailCommentTipPresenter commentTipPresenter;

    private final Handler handler;
    private final NewsDetailActivity activity;
    private final View favoriteIcon;

    public NewsDetailTipController(NewsDetailActivity activity, DetailCommentTipPresenter commentTipPresenter, Handler handler) {
        this.activity = activity;
        this.commentTipPresenter = commentTipPresenter;
        this.handler = handler;

        // Looked up once here, so the activity's layout must be set before construction.
        favoriteIcon = this.activity.findViewByIdAndCast(R.id.news_favorite_imageview);
    }

    private void scheduleSwipeBackTip() {
        final long TIP_DELAY = 3000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the post runs: if the activity is finishing or not in originMode,
                // nothing is shown or recorded.
                if (!activity.isFinishing() && activity.originMode) {
                    tipShown = true;
                    AppSettings2.getInstance().setSwipeBackTipShown(true);
                    swipeBackTip = new MarginTip();
                    // The tip is shown only in the run that inflates the view, so a later run
                    // records the flag without showing anything.
                    if (swipeBackTipView == null) {
                        View swipeBackStub = activity.findViewById(R.id.swipe_back_tip_stub);
                        // ViewStub.inflate replaces the stub in the hierarchy, so this lookup
                        // works only once; the null check above keeps it from repeating.
                        swipeBackTipView = ((ViewStub) swipeBackStub).inflate();
                        swipeBackTip.showAt(swipeBackTipView, activity.getWindow().getDecorView());
                    }
                }
            }
        }, TIP_DELAY);
    }

    /**
     * Skipped for tab items and ads, once the settings flag is set, or after any tip from this
     * controller.
     */
    private boolean shouldShowSwipeBackTip(NewsItem newsItem) {
        return !AppSettings2.getInstance().isSwipeBackTipShown()
                && !newsItem.isTab()
                && !newsItem.isAd()
                && !tipShown;
    }

    /**
     * Also needs an item that is not a photo set and is not yet liked.
     */
    private boolean shouldShowFavoriteTip(NewsItem newsItem) {
        return !AppSettings2.getInstance().isFavoriteTipShown() && !newsItem.isPhotoSet()
                && !tipShown && !newsItem.liked;
    }

    private void scheduleFavoriteTip() {
        final long SHOW_DELAY_TIME = 3000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && activity.originMode) {
                    tipShown = true;
                    AppSettings2.getInstance().setFavoriteTipShown(true);
                    favoriteTip = new TriangleTip();
                    if (favoriteTipView == null) {
                        View stub = activity.findViewByIdAndCast(R.id.favorite_stub);
                        favoriteTipView = ((ViewStub) stub).inflate();
                        favoriteTip.showAt(favoriteTipView, favoriteIcon);
                    }

                }
            }
        }, SHOW_DELAY_TIME);
    }

    private boolean canShowCommentTip(NewsItem newsItem) {
        return !newsItem.followed && !tipShown;
    }

    /**
     * Hides only views already inflated; a tip still waiting on the handler is not cancelled.
     */
    void hideTips() {
        if (swipeBackTipView != null) {
            swipeBackTipView.setVisibility(View.GONE);
        }

        if (favoriteTipView != null) {
            favoriteTipView.setVisibility(View.GONE);
        }
    }

    void showTips(final NewsItem newsItem) {
        if (shouldShowSwipeBackTip(newsItem)) {
            scheduleSwipeBackTip();
        } else if (shouldShowFavoriteTip(newsItem)) {
            scheduleFavoriteTip();
        } else {
            canShowCommentTip(newsItem);
        }

    }
}
