package com.belvalin.widgets;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows an EmojiView's rising count while its animation runs, and hides it after.
 */
class EmojiAnimationListener implements Animation.AnimationListener {

    private final EmojiView view;

    EmojiAnimationListener(EmojiView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.animatedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
