package com.belvalin.mvp.ui.splash.ads.loader;

/**
 * Told when a splash ad has loaded (with what is to be shown) and when it is on screen.
 */
public interface AdListener {

    void onAdShown();

    void onAdLoaded(Object event);
}
