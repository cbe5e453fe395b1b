package com.belvalin.mvp.ui.main.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.ashokvarma.bottomnavigation.NavigationTab;

import java.lang.ref.WeakReference;

/**
 * Draws the eye to the video tab: the tab swells and settles a few times around its centre. The
 * centre comes from the screen width and the number of tabs, so it is right before the bar is laid
 * out. Only one such animation runs at a time.
 */
public class VideoTabTipsAnimator implements NavigationTab.ItemAnimator {

    private static final int REPEAT = 3;

    private static AnimatorSet running;
    private static WeakReference<NavigationTab> runningTab;

    private final int tabCount;

    public VideoTabTipsAnimator(int tabCount) {
        this.tabCount = tabCount;
    }

    public static boolean isRunning() {
        return running != null && running.isRunning();
    }

    /**
     * Ends the running animation and puts the tab back to its normal size.
     */
    public static void stop() {
        if (running != null) {
            running.cancel();
            running = null;
        }
        NavigationTab tab = runningTab != null ? runningTab.get() : null;
        if (tab != null) {
            tab.setScaleX(1f);
            tab.setScaleY(1f);
        }
        runningTab = null;
    }

    @Override
    public void animate(NavigationTab tab) {
        stop();
        int screenWidth = tab.getResources().getDisplayMetrics().widthPixels;
        tab.setPivotX(screenWidth / (float) Math.max(tabCount, 1) / 2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(tab, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tab, "scaleY", 1f, 1.2f, 1f);
        scaleX.setRepeatCount(REPEAT - 1);
        scaleY.setRepeatCount(REPEAT - 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        set.playTogether(scaleX, scaleY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    running = null;
                }
            }
        });
        running = set;
        runningTab = new WeakReference<>(tab);
        set.start();
    }
}
