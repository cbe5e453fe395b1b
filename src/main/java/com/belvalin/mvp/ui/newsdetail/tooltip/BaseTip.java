/*
 * Shows a tooltip next to an anchor view. inflateAndShow inflates the stub and passes the result
 * to showAt. showAt records the view, reads the anchor's position in the window and hands both to
 * displayTip, which subclasses override to place the tip before calling up. The tip then slides
 * and fades in, and after five seconds fades out if it is still visible. hide only affects the
 * view recorded by the last showAt.
 */
package com.belvalin.mvp.ui.newsdetail.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewStub;

public class BaseTip {
    protected View tipView;

    public View inflateAndShow(ViewStub tipStub, View anchorView) {
        if (tipStub == null || anchorView == null) {
            return null;
        }
        // A stub can be inflated only once, so each stub supports a single call.
        View tipView = tipStub.inflate();
        showAt(tipView, anchorView);
        return tipView;
    }

    public void hide() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    protected void animateIn(View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator yObject = ObjectAnimator.ofFloat(view, "translationY", 15, 0);
        ObjectAnimator alphaObject = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        set.playTogether(yObject, alphaObject);
        set.setDuration(800);
        set.start();
    }

    public void showAt(View tipView, View anchorView) {
        this.tipView = tipView;
        int[] location = new int[2];
        // Fills location with the anchor's window x and y, which subclasses use for placement.
        anchorView.getLocationInWindow(location);
        displayTip(tipView, location, anchorView);
        animateIn(tipView);
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if a tap already hid the tip.
                if (tipView.getVisibility() == View.VISIBLE) {
                    animateOut(tipView);
                }
            }
        }, 5 * 1000);
    }

    protected void displayTip(View tipView, int[] anchorLocation, View anchorView) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
    }

    protected void animateOut(final View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        set.play(animator);
        set.setDuration(600);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to GONE after the fade so the transparent tip stops taking taps.
                view.setVisibility(View.GONE);
            }
        });
        set.start();
    }

}
