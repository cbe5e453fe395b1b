/*
 * Contract for a splash ad: show places data into a container, resume is called when the screen
 * returns, and release frees the views.
 */
package com.belvalin.mvp.ui.splash.ads.base;

import android.view.ViewGroup;

public interface SplashAdView<T> {

    void show(ViewGroup container, T data);

    void resume();

    void release();
}
