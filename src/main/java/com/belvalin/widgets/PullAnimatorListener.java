package com.belvalin.widgets;

import android.animation.ValueAnimator;

/**
 * Moves a DetailLoadMoreListView back to its top as the release animation runs.
 */
class PullAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final DetailLoadMoreListView listView;

    PullAnimatorListener(DetailLoadMoreListView listView) {
        this.listView = listView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listView.setTop((Integer) animation.getAnimatedValue());
    }
}
