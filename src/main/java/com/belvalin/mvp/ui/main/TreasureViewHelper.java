/*
 * Adds a treasure overlay at the bottom-right of a FrameLayout 2.5 seconds after scheduleTreasure,
 * provided promotion config allows it. removeTreasure cancels the latest pending post and hides an
 * existing overlay, and release clears every post first.
 */
package com.belvalin.mvp.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.config.PromConfig;
import com.belvalin.mvp.ui.promotion.widgets.TreasureLayout;

class TreasureViewHelper {

    private TreasureLayout treasureLayout;

    // 存储延迟任务，当Activity 退出或者超出范围时，需要移除runnable
    private Runnable pendingRunnable;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The box is 120 dp at four tabs and shrinks by 30 dp for each extra tab: five tabs give 90
     * dp, scaled by 90/120 = 0.75. Its width is then reset to one tab's share of the screen minus
     * 24 dp.
     */
    private void addTreasureView(ViewGroup parent, int tabCount) {
        if (!PromConfig.isPromEnabled() || !PromConfig.isPromSwitchOn()
                || parent == null || !(parent instanceof FrameLayout)) {
            return;
        }
        Context context = parent.getContext();
        treasureLayout = new TreasureLayout(context);
        int treasureBarHeight = ScreenUtils.dpToPx(context, 120);
        int treasureBoxWidth = ScreenUtils.dpToPx(context, 120 - (tabCount - 4) * 30);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                treasureBoxWidth, treasureBarHeight);
        layoutParams.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 24)) / tabCount;
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.rightMargin = ScreenUtils.dpToPx(context, 12);
        layoutParams.bottomMargin = -ScreenUtils.dpToPx(context, 30);
        if (treasureBarHeight != treasureBoxWidth) {
            treasureLayout.setScale(treasureBoxWidth * 1f / treasureBarHeight);
        }
        parent.addView(treasureLayout, layoutParams);

        // The full show plays once and marks the guide shown; later adds show only the box.
        if (!PromConfig.isTreasureGuideShown()) {
            PromConfig.markTreasureGuideShown();
            treasureLayout.show();
        } else {
            treasureLayout.showBox();
        }
    }

    void removeTreasure() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (treasureLayout != null) {
            treasureLayout.hide();
        }
    }

    void scheduleTreasure(final ViewGroup parent, final int tabCount) {
        if (!PromConfig.isPromEnabled()) {
            return;
        }
        // Each call replaces the tracked runnable, so removeTreasure cancels only the latest post,
        // while release clears all of them.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                addTreasureView(parent, tabCount);
            }
        };
        handler.postDelayed(pendingRunnable, 2500);
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
        removeTreasure();
    }
}
