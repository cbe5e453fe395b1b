/*
 * Fades a view from alpha 1 to 0 over the given number of milliseconds with a ValueAnimator, then
 * sets it to GONE and calls an optional listener; fadeOut is the form without a listener.
 */
package com.milavia.video.mvp.detail.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewFadeHelper {

    public interface OnFadeEndListener {
        void onFadeEnd();
    }

    public static void fadeOut(final View view, final int duration) {
        fadeOutThen(view, null, duration);
    }

    public static void fadeOutThen(final View view, final OnFadeEndListener listener, final int duration) {
        // A view that is already GONE is left alone, and in that case the listener is never
        // called.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // The animator reaches the view only through a weak reference, so a pending fade does not
        // keep the view from being collected.
        final WeakReference<View> ref = new WeakReference<>(view);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (ref.get() != null) {
                    ref.get().setAlpha(((Float) animation.getAnimatedValue()).floatValue());
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (ref.get() != null) {
                    // The view is set to GONE before the listener runs, so the listener finds it
                    // already hidden.
                    ref.get().setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onFadeEnd();
                }
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }
}
