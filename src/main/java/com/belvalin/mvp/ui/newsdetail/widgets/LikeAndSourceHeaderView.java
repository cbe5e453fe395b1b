/*
 * Row under a news detail with a like button, an animated like count and a link to the item's
 * source. bindWithReferrer inflates the layout on its first call and keeps the row hidden;
 * bindNews, through scheduleShow, makes it visible after one second and refreshes it. The item's
 * style field serves as the like count and collected as the liked flag. A tap animates the count,
 * disables the button, calls LikePresenter and adjusts the count 170 ms later, and
 * refreshLikeState re-enables the button. All delayed work runs on one main-thread Handler, which
 * release clears.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.click.ClickThrottle;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;
import com.belvalin.mvp.ui.main.newslist.presenter.action.LikePresenter;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.R;

/**
 * Like button with like count and a link to the news source.
 */
public class LikeAndSourceHeaderView extends RelativeLayout implements LikeIconView {
    private TextView likeCountView;
    private TextView sourceView;
    private ImageButton likeButton;
    private NewsItem newsItem;
    private String referrer;

    /**
     * Carries every delayed step in this view, so release can remove all of them at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by any like tap that passes the network and view checks, and never reset.
     */
    private boolean liked = false;

    public LikeAndSourceHeaderView(Context context) {
        super(context);
        // likePresenter is declared further down, but field initializers run before this body, so
        // it already exists here. The views are not inflated yet, so refreshLikeState does nothing
        // until bindWithReferrer runs.
        likePresenter.attach(context, this);
    }


    /**
     * The old count slides up by distance and fades out over 200 ms. Fifty ms after that ends, the
     * count reappears, sliding in from below over 200 ms. With a distance of 50, it moves from 0
     * to -50, then from +50 back to 0.
     */
    private void animateCountUp(final int distance) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(likeCountView, "alpha", 1f, 0f);
        ObjectAnimator transYOut = ObjectAnimator.ofFloat(likeCountView, "translationY", 0f, -distance);
        transYOut.setDuration(200);
        transYOut.setInterpolator(new DecelerateInterpolator());
        transYOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(VISIBLE);
                        AnimatorSet in = new AnimatorSet();
                        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(likeCountView, "alpha", 0f, 1f);
                        ObjectAnimator transYIn = ObjectAnimator.ofFloat(likeCountView, "translationY", distance, 0f);
                        transYIn.setDuration(200);
                        in.playTogether(alphaIn, transYIn);
                        in.setDuration(200);
                        in.setInterpolator(new DecelerateInterpolator());
                        in.start();
                    }
                }, 50L);
            }
        });
        animatorSet.playTogether(alphaOut, transYOut);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Mirror of animateCountUp: the count leaves downward and comes back in from above.
     */
    private void animateCountDown(final int distance) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(likeCountView, "alpha", 1f, 0f);
        ObjectAnimator transYOut = ObjectAnimator.ofFloat(likeCountView, "translationY", 0f, distance);
        transYOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(VISIBLE);
                        AnimatorSet in = new AnimatorSet();
                        in.playTogether(ObjectAnimator.ofFloat(likeCountView, "alpha", 0f, 1f),
                                ObjectAnimator.ofFloat(likeCountView, "translationY", -distance, 0f));
                        in.setDuration(200);
                        in.start();
                        in.setInterpolator(new DecelerateInterpolator());
                    }
                }, 50L);
            }
        });
        animatorSet.playTogether(alphaOut, transYOut);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    private void doLike() {
        // Without a network only a toast is shown: nothing is sent, the count is unchanged and
        // liked stays false.
        if (!ScreenUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            ToastUtils.show(AppContextHolder.getAppContext(), R.string.no_network);
            return;
        }
        if (likeButton == null || likeCountView == null) {
            return;
        }
        // Stays disabled until refreshLikeState or onChangeLikeIcon enables it again.
        likeButton.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // collected is read when this runs, after likePresenter.doLike has been called.
                // With a style of 5, true gives 6 and false gives 4.
                newsItem.style = newsItem.collected ? newsItem.style + 1 : newsItem.style - 1;
                refreshLikeState(newsItem);
            }
        }, 170L);
        likePresenter.doLike(newsItem, referrer);
        likeButton.setSelected(newsItem.collected);
        liked = true;
    }

    private void animateLikeButton() {
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(ObjectAnimator.ofFloat(likeButton, "scaleX", 1.2f, 1f),
                ObjectAnimator.ofFloat(likeButton, "scaleY", 1.2f, 1f)
        );
        bouncer.setDuration(400);
        bouncer.start();
        // The slide distance is the count's measured height plus 10 px. The click handler runs
        // this before doLike, so a liked item animates down and an unliked one animates up.
        final int measuredHeight = likeCountView.getMeasuredHeight() + 10;
        if (newsItem.collected) {
            animateCountDown(measuredHeight);
        } else {
            animateCountUp(measuredHeight);
        }
    }

    View.OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated fast taps are dropped before any animation or request.
            if (ClickThrottle.isFastClick()) {
                return;
            }

            animateLikeButton();
            doLike();
        }
    };

    View.OnClickListener sourceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the item's channelName to BrowserActivity.
            BrowserActivity.start(getContext(), newsItem.channelName);
        }
    };
    private LikePresenter likePresenter = new LikePresenter();


    /**
     * Shows the view and refreshes the like state after a delay.
     */
    public void scheduleShow() {
        // The one-second delay holds the row back; if release runs first, the row never appears.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                refreshLikeState(newsItem);
            }
        }, 1000L);
    }

    public void bindNews(NewsItem newsItem) {
        this.newsItem = newsItem;
        scheduleShow();
    }

    public void bindWithReferrer(NewsItem item, String ref) {
        newsItem = item;
        referrer = ref;
        if (likeButton == null) {
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.header_like_source_layout, this);
            likeButton = (ImageButton) layout.findViewById(R.id.news_like_imgview);
            likeCountView = (TextView) layout.findViewById(R.id.news_like_count_tv);
            sourceView = (TextView) layout.findViewById(R.id.source_tv);
            // The source link is hidden for tabs, ads, photo sets, mini videos, seen items, or
            // when channelName is empty. This is decided only on the first bind.
            if (newsItem.isTab() || newsItem.isAd() || newsItem.isPhotoSet() || newsItem.isMiniVideo() || newsItem.seen || TextUtils.isEmpty(item.channelName)) {
                sourceView.setVisibility(View.GONE);
            } else {
                sourceView.setVisibility(VISIBLE);
            }

            likeButton.setOnClickListener(likeClickListener);
            sourceView.setOnClickListener(sourceClickListener);
            int padding = ScreenUtils.dpToPx(getContext(), 15.0F);
            setPadding(padding, 0, padding, 0);
            // Starts hidden until scheduleShow makes it visible.
            setVisibility(View.GONE);
        }
        // Runs on every bind, so later calls only refresh the existing views.
        refreshLikeState(newsItem);
    }

    public void refreshLikeState(NewsItem newsItem) {
        if (newsItem == null || likeButton == null) {
            return;
        }
        this.newsItem = newsItem;
        // A count of zero or less shows the like label instead of a number.
        if (newsItem.style <= 0) {
            this.likeCountView.setText(R.string.like);
        } else {
            this.likeCountView.setVisibility(View.VISIBLE);
            this.likeCountView.setText(newsItem.style + "");
        }
        // The count text is red when liked and grey otherwise.
        this.likeCountView.setTextColor(newsItem.collected ? getResources().getColor(R.color.belvalin_red) : getResources().getColor(R.color.color_999999));
        this.likeButton.setSelected(newsItem.collected);
        // Re-enables the button that doLike disabled.
        likeButton.setClickable(true);
    }

    public boolean isLiked() {
        return liked;
    }

    public void release() {
        // Drops any pending show, count update and fade-in, then detaches the presenter.
        mainHandler.removeCallbacksAndMessages(null);
        likePresenter.detach();
    }

    @Override
    public void onChangeLikeIcon(NewsItem item, boolean isCollected, boolean enableClick) {
        if (item != null) {
            // Only the count is copied from the presenter's item; the bound item keeps its own
            // collected flag.
            newsItem.style = item.style;
        }
        refreshLikeState(newsItem);
        if (likeButton != null && enableClick) {
            likeButton.setClickable(true);
        }
        // The detail presenter is told about the updated item after the view has been refreshed.
        NewsDetailPresenter.updateLikeStatus(newsItem);
    }

    public void setLikeButtonEnable(boolean enable) {
        if (likeButton != null) {
            likeButton.setClickable(enable);
        }
    }
}
