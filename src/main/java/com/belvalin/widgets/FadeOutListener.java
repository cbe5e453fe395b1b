package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a LoadingImageView fade: the view is hidden and reset, then the caller's listener hears the
 * end. Start and cancel are passed on as they come.
 */
class FadeOutListener extends AnimatorListenerAdapter {
    private final LoadingImageView view;
    private final AnimatorListenerAdapter listener;

    FadeOutListener(LoadingImageView view, AnimatorListenerAdapter listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (listener != null) {
            listener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.hideLoading();
        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }
}
