/*
 * Shows a comment prompt and a falling celebration overlay inside the container passed to the
 * constructor. showCommentTipWindow randomly shows the prompt for items whose followed flag is
 * false. The prompt slides and fades in, then a handler fades it out after five seconds. The
 * celebration layout is inflated from its stub on the first startCelebrateAnim call and reused
 * afterwards. detach cancels pending hides, removes the prompt and nulls the views, so later show
 * calls return early.
 */
package com.belvalin.mvp.ui.newsdetail.presenter2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.R;
import com.belvalin.widgets.FallCelebrateLayout;
import com.simple.mvp.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class DetailCommentTipPresenter extends BasePresenter<BaseView> {
    private ViewGroup container;
    private TextView tipView;
    private NewsItem newsItem;
    private ViewStub celebrateStub;
    private FallCelebrateLayout celebrateLayout;

    /**
     * Bound to the main looper so the delayed hide runs on the UI thread; detach clears every
     * callback queued here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DetailCommentTipPresenter(ViewGroup container, NewsItem newsItem) {
        this.container = container;
        tipView = (TextView) this.container.findViewById(R.id.news_bottom_action_comment_tips);
        this.newsItem = newsItem;
        celebrateStub = (ViewStub) this.container.findViewById(R.id.comment_celebrate_vs);
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing callbacks first stops a pending HideTipRunnable from animating a view that is
        // about to be removed.
        handler.removeCallbacksAndMessages(null);
        if (container != null) {
            container.clearAnimation();
            if (tipView != null) {
                tipView.clearAnimation();
                tipView.setOnClickListener(null);
                container.removeView(tipView);
            }
        }
        // With container null, showCommentTipWindow returns at its first check.
        container = null;
        tipView = null;
    }

    public void hideCommentTip() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Local tip strings, used only when the dynamic config supplies no tip text.
     */
    private static final int[] COMMENT_TIPS = new int[] { R.string.comment_tips00, R.string.comment_tips01,
        R.string.comment_tips02, R.string.comment_tips03, R.string.comment_tips04, R.string.comment_tips05,
        R.string.comment_tips06, R.string.comment_tips07, R.string.comment_tips08, };

    private static final Random RANDOM = new Random();

    public void showCommentTipWindow() {
        if (container == null || getContext() == null) {
            return;
        }
        // shown for roughly half of the articles
        boolean showTip = RANDOM.nextInt(2) == 1;
        // Requires the coin toss, a prompt view and an item that is not followed; otherwise
        // nothing is shown or scheduled.
        if (showTip && tipView != null && !newsItem.followed) {
            tipView.setText(pickTipText());
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipView.setVisibility(View.GONE);
                }
            });
            animateTipIn();
            // Hides after 5 * 1000 = 5000 ms; tapping the prompt earlier hides it at once.
            handler.postDelayed(new HideTipRunnable(tipView), 5 * 1000);
        }
    }

    public void startCelebrateAnim(List<String> urls, boolean aboveHint) {
        if (celebrateStub == null) {
            return;
        }
        // A ViewStub can be inflated only once, so the result is cached here and later calls skip
        // straight to start.
        if (celebrateLayout == null) {
            View celebrateView = celebrateStub.inflate();
            celebrateLayout = (FallCelebrateLayout) celebrateView.findViewById(R.id.comment_celebrate_layout);
            // aboveHint is read only on the first inflation; its value on later calls has no
            // effect on layout.
            if (aboveHint) {
                // The 255dp top margin pushes the layout down.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = ScreenUtils.dpToPx(celebrateLayout.getContext(), 255f);
                celebrateLayout.setLayoutParams(layoutParams);
            }
        }
        celebrateLayout.start(urls);
    }

    private String pickTipText() {
        // Remote tip text wins when it is non-empty. Otherwise a random local string is used: with
        // nine entries, nextInt(9) gives an index from 0 to 8.
        String commentTips = DynamicConfig.getInstance().getCommentTips();
        if (TextUtils.isEmpty(commentTips)) {
            if (COMMENT_TIPS != null && COMMENT_TIPS.length > 0) {
                int index = new Random().nextInt(COMMENT_TIPS.length);
                commentTips = getString(COMMENT_TIPS[index]);
            }
        }
        return commentTips;
    }

    /**
     * Static and holding only a weak reference, so the queued message does not keep the prompt
     * view or this presenter alive.
     */
    private static class HideTipRunnable implements Runnable {
        WeakReference<View> tipRef;

        HideTipRunnable(View tipView) {
            tipRef = new WeakReference<>(tipView);
        }

        @Override
        public void run() {
            if (tipRef.get() == null) {
                return;
            }
            final View tipView = tipRef.get();
            // Fades alpha from 1 to 0 over 600 ms, then sets GONE so the invisible view stops
            // taking space and taps.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tipView, "alpha", 1, 0);
            animator.setDuration(600);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (tipView != null) {
                        tipView.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }
    }

    private void animateTipIn() {
        // Moves the view up by 15 px to its resting place while fading it from 0 to 1, both over
        // 800 ms.
        ObjectAnimator yObject = ObjectAnimator.ofFloat(tipView, "translationY", 15, 0);
        ObjectAnimator alphaObject = ObjectAnimator.ofFloat(tipView, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yObject, alphaObject);
        set.setDuration(800);
        set.start();
    }
}
