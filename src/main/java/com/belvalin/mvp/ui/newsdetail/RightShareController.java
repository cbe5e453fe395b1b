/*
 * Controls the floating share panel on the article screen. initShareLayout must run first, since
 * the show, hide and animate methods use shareLayout without a null check. The animating flag, set
 * when an animation starts and cleared in its end callback, keeps show and hide animations from
 * overlapping.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.belvalin.statistics.Analytics;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.widgets.RightShareLayout;
import com.belvalin.R;

class RightShareController {
    private NewsDetailActivity activity;
    private RightShareLayout shareLayout;
    private boolean animating;

    RightShareController(NewsDetailActivity activity) {
        this.activity = activity;
    }

    protected void hideShareLayout() {
        // Skipped while the activity is finishing, so no animation starts on a closing screen.
        if (this.shareLayout.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
            animateShareLayoutOut();
        }
    }

    protected void initShareLayout(final NewsItem item) {
        this.shareLayout = (RightShareLayout) this.activity.findViewByIdAndCast(R.id.detail_right_share_layout);
        this.shareLayout.setNews(item);
        this.shareLayout.setOnClickPlatformListener(new RightShareLayout.PlatformClickListener() {
            @Override
            public void onPlatformSelected(String platform) {
                // Facebook goes through the social presenter, and every other platform opens the
                // detail guide. Statistics and analytics are logged for every selection.
                if (platform.equals("facebook")) {
                    activity.getSocialPresenter().shareNewsToFacebook(item);
                } else {
                    activity.openDetailWithGuide();
                }
                activity.shareStatistics(platform);
                Analytics.logShareClick("float", platform, item.contentType);
            }
        });
    }

    protected void showShareLayout() {
        // Only a fully GONE panel is shown. Any other hidden state, or a running animation, leaves
        // it untouched.
        if (this.shareLayout.getVisibility() == View.GONE && !this.animating) {
            animateShareLayoutIn();
        }
    }

    /**
     * Null-safe, so it may be called before initShareLayout.
     */
    void updateShareNews(NewsItem newsItem) {
        if (this.shareLayout != null) {
            this.shareLayout.setNews(newsItem);
        }
    }

    protected void animateShareLayoutIn() {
        this.animating = true;
        this.shareLayout.show(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
    }

    void animateShareLayoutOut() {
        if (this.shareLayout.getVisibility() == View.VISIBLE && !this.animating) {
            this.animating = true;
            this.shareLayout.hide(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
        }
    }

    /**
     * Detaches the click listener, stops any animation and drops child views. It is null-safe for
     * a panel that was never set up.
     */
    void releaseShareLayout() {
        if (this.shareLayout != null) {
            this.shareLayout.setOnClickPlatformListener(null);
            this.shareLayout.clearAnimation();
            this.shareLayout.removeAllViews();
        }
    }
}
