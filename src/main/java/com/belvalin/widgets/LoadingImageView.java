/*
 * Shows a loading icon that spins about its vertical axis. startLoading makes the view visible and
 * hands the running spin animator to the caller. fadeOutWithListener fades alpha from 1 to 0 in
 * 300 ms and wraps the caller's listener in a FadeOutListener. hideLoading resets rotation and
 * alpha and removes the view from layout.
 */
package com.belvalin.widgets;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.R;

public class LoadingImageView extends ImageView {
    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // startLoading sets the icon again, so it shows even if another drawable was set in
        // between.
        setImageResource(R.drawable.ic_loading);
    }

    /**
     * Resets rotation and alpha so that a spin started after a fade begins visible and unrotated.
     * It gives one full turn every 1500 ms until the returned animator is cancelled.
     */
    private static ObjectAnimator startSpinAnimation(View view) {
        view.setRotationY(0.0f);
        view.setAlpha(1.0f);
        // With a single value the animator starts from the current rotation, which was just set to
        // 0, so each cycle runs from 0 to -360 degrees.
        ObjectAnimator rotationYAnimator = ObjectAnimator.ofFloat(view, "rotationY", new float[]{-360.0f});
        rotationYAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationYAnimator.setDuration(1500);
        rotationYAnimator.start();
        return rotationYAnimator;
    }

    private static ObjectAnimator startFadeAnimation(View view) {
        view.setAlpha(1.0f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
        // The fade is not repeated, so it ends at alpha 0 after one run of 300 ms.
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
        return fadeAnimator;
    }

    public ObjectAnimator startLoading() {
        setImageResource(R.drawable.ic_loading);
        setVisibility(View.VISIBLE);
        return startSpinAnimation(this);
    }

    public ObjectAnimator fadeOutWithListener(AnimatorListenerAdapter l) {
        ObjectAnimator fadeAnimator = startFadeAnimation(this);
        fadeAnimator.addListener(new FadeOutListener(this, l));
        return fadeAnimator;
    }

    /**
     * Restores rotation and alpha so the next startLoading begins from a neutral state.
     */
    public void hideLoading() {
        setRotationY(0.0f);
        setAlpha(1.0f);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
