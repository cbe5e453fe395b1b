/*
 * Display hook for the image loader. It sets the bitmap, then fades the view in only for the load
 * sources enabled at construction. startFadeIn can also be called on its own for any view.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Custom fade in displayer.
 * Can specify in which stage the animation can be done.
 */

public class FadeInDisplayer implements BitmapDisplayer {
    private final int durationMs;
    private final boolean animateNetwork;
    private final boolean animateDisc;
    private final boolean animateMemory;

    /**
     * @param durationMillis fade animation duration in ms
     */
    public FadeInDisplayer(int durationMillis) {
        // Fades only images fetched from the network, not those coming from the disk or memory
        // cache.
        this(durationMillis, true, false, false);
    }

    /**
     * @param durationMillis fade animation duration in ms
     */
    public FadeInDisplayer(int durationMillis, boolean animateNetwork, boolean animateDisc, boolean animateMemory) {
        this.durationMs = durationMillis;
        this.animateNetwork = animateNetwork;
        this.animateDisc = animateDisc;
        this.animateMemory = animateMemory;
    }

    public static void startFadeIn(View animateView, int durationMillis) {
        if (animateView != null) {
            // Fades from 0.6 to full opacity at a constant rate over the given duration; a null
            // view is ignored.
            AlphaAnimation anim = new AlphaAnimation(0.6f, 1);
            anim.setDuration(durationMillis);
            anim.setInterpolator(new LinearInterpolator());
            animateView.startAnimation(anim);
        }
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The bitmap is set before the check, so it shows whatever its source; the flags only
        // decide whether it animates. With the one-argument constructor, a memory-cache hit
        // appears at once while a network load fades in.
        imageAware.setImageBitmap(bitmap);
        if (animateNetwork && loadedFrom == LoadedFrom.NETWORK
                || animateDisc && loadedFrom == LoadedFrom.DISC_CACHE
                || animateMemory && loadedFrom == LoadedFrom.MEMORY_CACHE) {
            startFadeIn(imageAware.getWrappedView(), durationMs);
        }
    }
}
