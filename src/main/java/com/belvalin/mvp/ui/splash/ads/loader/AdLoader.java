package com.belvalin.mvp.ui.splash.ads.loader;

import android.view.ViewGroup;

/**
 * Loads a splash ad once a listener is set, and shows a loaded ad when its event is dispatched
 * back with the container to show it in.
 */
public interface AdLoader {

    void setListener(AdListener listener);

    void dispatchEvent(ViewGroup container, Object event);

    void pause();

    void release();
}
