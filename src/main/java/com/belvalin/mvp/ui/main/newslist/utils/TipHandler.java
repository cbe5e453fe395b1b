/*
 * Shows a refresh hint on a TextView, fades it out, and delivers delayed list-item removal and
 * refresh-finish calls to a news list fragment, all on the main looper. showHint turns a count
 * into text and hands it to showMessage, which sets the text, builds a fade set and posts it as a
 * message. handleMessage then plays the set and calls hideNewsCountTips when it ends. The fragment
 * is held only weakly; once it is gone, handleMessage drops every queued message. release empties
 * the queue and discards the cached fade animator.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.RefreshConfig;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.R;

import java.lang.ref.WeakReference;

public class TipHandler extends Handler {
    /**
     * Held weakly so that queued or delayed messages do not keep the fragment reachable after it
     * is gone.
     */
    private final WeakReference<BaseNewsListFragment> fragmentRef;
    private static final int MSG_HINT_TO_FINISH = 1111;
    private static final int MSG_REMOVE_TOP_ITEM = 456;
    private static final int MSG_PLAY_HINT = 1;
    /**
     * Created once by ensureFadeAnimator and bound to the first TextView it gets; later calls
     * reuse it, still bound to that view, until release sets it back to null.
     */
    private ObjectAnimator fadeAnimator;

    public TipHandler(BaseNewsListFragment fragment) {
        // Bound to the main looper, so handleMessage and the animations it starts run on the UI
        // thread whichever thread builds the handler.
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Alpha first rises from its current value to 1.0 over 300 ms, then the shared animator takes
     * it from 1.0 to 0.1 over 2500 ms, about 2.8 s in all; after() makes the fade wait for the
     * rise to end.
     */
    private AnimatorSet buildFadeSet(TextView tvHint) {
        ensureFadeAnimator(tvHint);
        ObjectAnimator visibleFade = ObjectAnimator.ofFloat(tvHint, "alpha", (new float[]{1.0F}));
        visibleFade.setDuration(300L);
        visibleFade.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeAnimator).after(visibleFade);
        return animatorSet;
    }

    /**
     * Returns an empty string once the fragment is gone, and falls back to the application context
     * when the fragment has no activity. A negative count gives the no-network text and zero the
     * no-more-news text. A positive count uses the remotely fetched tip, or the news_count
     * resource when that is empty.
     */
    private String getHintText(int newNewsCount) {
        if (fragmentRef.get() == null) return "";
        Context activity = fragmentRef.get().getActivity();
        if (activity == null) {
            activity = BelvaLinApp.getInstance();
        }
        if (newNewsCount < 0) {
            return activity.getString(R.string.no_network);
        } else if (newNewsCount == 0) {
            return activity.getString(R.string.no_more_news);
        } else {
            final Resources resources = activity.getResources();
            String result = RefreshConfig.getInstance().getFetchedTips();
            if (TextUtils.isEmpty(result)) {
                result = resources.getString(R.string.news_count);
            }
            // Only text that contains %d is formatted, so a tip without a placeholder is shown
            // unchanged; for example "%d new stories" with 5 becomes "5 new stories".
            if (!TextUtils.isEmpty(result) && result.contains("%d")) {
                result = String.format(result, newNewsCount);
            }
            return result;
        }
    }

    /**
     * The listener is attached before start so that hideNewsCountTips runs once the whole set,
     * rise and fade together, has ended.
     */
    private void playThenFinish(final BaseNewsListFragment fragment, final AnimatorSet animatorSet) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fragment.hideNewsCountTips();
            }
        });
        animatorSet.start();
    }

    private void ensureFadeAnimator(TextView tvHint) {
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(tvHint, "alpha", 1.0F, 0.1F);
            fadeAnimator.setDuration(2500L);
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
        }
    }

    /**
     * Queues a removal 3000 ms from now; cancelHide takes it back out. Calling this twice queues
     * two messages.
     */
    public void scheduleHide() {
        sendMessageDelayed(obtainMessage(MSG_REMOVE_TOP_ITEM), 3000L);
    }

    public void showHint(TextView tvHint, int count) {
        showMessage(tvHint, getHintText(count));
    }

    /**
     * Text and visibility change at once, but the animation starts only when the main looper
     * reaches the posted message.
     */
    public void showMessage(TextView tvHint, String message) {
        tvHint.setText(message);
        tvHint.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = buildFadeSet(tvHint);
        Message msg = Message.obtain(this);
        msg.what = MSG_PLAY_HINT;
        msg.obj = animatorSet;
        sendMessage(msg);
    }

    public void cancelHide() {
        removeMessages(MSG_REMOVE_TOP_ITEM);
    }

    /**
     * A null token removes every pending callback and message of any kind. Dropping the animator
     * means the next showMessage builds a new one for whatever view it is given.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A gone fragment clears the whole queue, so no later message runs against it.
        final BaseNewsListFragment fragment = fragmentRef.get();
        if (fragment == null) {
            removeCallbacksAndMessages(null);
            return;
        }
        if (msg.what == MSG_PLAY_HINT) {
            playThenFinish(fragment, (AnimatorSet) msg.obj);
        } else if (msg.what == MSG_REMOVE_TOP_ITEM) {
            fragment.removeItem(8);
        } else if (msg.what == MSG_HINT_TO_FINISH) {
            // For this message obj must be a non-null Boolean: true calls onRefreshFinished, false
            // calls onRefreshComplete.
            if ((Boolean) msg.obj) {
                fragment.onRefreshFinished();
            } else {
                fragment.onRefreshComplete();
            }
        }
    }
}
