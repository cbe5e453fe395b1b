package com.belvalin.widgets;

import android.animation.ValueAnimator;

import com.belvalin.mvp.ui.common.ThemeUtils;

/**
 * Moves a PullDetailLayout back to its resting top as the release animation runs.
 */
class PullUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final PullDetailLayout layout;

    PullUpdateListener(PullDetailLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int top = (Integer) animation.getAnimatedValue();
        layout.setTop(ThemeUtils.isStatusBarTranslucent() ? top + layout.topOffset : top);
    }
}
