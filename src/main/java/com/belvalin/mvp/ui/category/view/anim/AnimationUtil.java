package com.belvalin.mvp.ui.category.view.anim;

import android.view.animation.Animation;

/**
 * Animation helpers.
 */
public class AnimationUtil {

    /**
     * Listener whose callbacks do nothing; subclasses override the ones they need.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
