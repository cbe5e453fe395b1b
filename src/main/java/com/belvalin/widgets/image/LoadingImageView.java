/*
 * Shows a loading icon that spins about its vertical axis until it is hidden with a short fade.
 * startLoading and hideWithFade create property animators that are kept in rotationAnimator and
 * fadeAnimator. The clearAnimation override cancels and forgets both animators, and it is what
 * stops earlier animations when loading restarts, when a fade ends and when the view is detached.
 */
package com.belvalin.widgets.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.R;

public class LoadingImageView extends AppCompatImageView {
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator fadeAnimator;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        setImageResource(R.drawable.belvalin_loading);
    }

    /**
     * One turn to -360 degrees every 1500 ms, restarting until cancelled.
     */
    private static ObjectAnimator startRotation(final View v) {
        v.setRotationY(0);
        v.setAlpha(1f);
        final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(v,
                "rotationY", -360);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setDuration(1500);
        rotationAnimator.start();
        return rotationAnimator;
    }

    private static ObjectAnimator startFade(final View v) {
        v.setAlpha(1f);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(v,
                "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.start();
        return animator;
    }

    public ObjectAnimator startLoading() {
        // Listeners are removed first because cancelling a fade still fires its end callback,
        // which would hide the view and drop its drawable just as loading starts.
        if(null != fadeAnimator) fadeAnimator.removeAllListeners();
        clearAnimation();
        setImageResource(R.drawable.belvalin_loading);
        setVisibility(VISIBLE);
        rotationAnimator = startRotation(this);
        return rotationAnimator;
    }

    public ObjectAnimator hideWithFade(final AnimatorListenerAdapter listener) {
        // The first call builds a 300 ms fade whose end hides the view, stops both animators,
        // clears the drawable and then notifies listener. A call while that fade is still held
        // only restarts it, and the new listener is not used.
        if(fadeAnimator == null) {
            fadeAnimator = startFade(this);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    clearAnimation();
                    setImageDrawable(null);
                    if(null != listener) listener.onAnimationEnd(animation);
                }
            });
        } else {
            fadeAnimator.start();
        }
        return fadeAnimator;
    }

    /**
     * Restores rotation and alpha and hides the view without cancelling any running animator.
     */
    public void reset() {
        setRotationY(0);
        setAlpha(1f);
        setVisibility(GONE);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if(null != rotationAnimator)  {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if(null != fadeAnimator) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    public ObjectAnimator getLoadingAnimator() {
        return rotationAnimator;
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
