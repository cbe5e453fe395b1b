package com.belvalin.mvp.ui.splash.ads.source;

import android.view.ViewGroup;

import com.belvalin.mvp.ui.splash.ads.loader.AdListener;
import com.belvalin.mvp.ui.splash.ads.loader.AdLoader;

/**
 * One place splash ads come from. Loading starts when the listener is set; a source that has
 * nothing to show reports no fill, and the splash then goes on without an ad.
 */
public abstract class AdSource implements AdLoader {

    protected AdListener listener;

    /**
     * Run when this source has nothing to show.
     */
    protected Runnable noFillCallback;

    protected abstract void load();

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
        load();
    }

    public void setNoFillCallback(Runnable callback) {
        this.noFillCallback = callback;
    }

    protected void notifyNoFill() {
        if (noFillCallback != null) {
            noFillCallback.run();
        }
    }

    /**
     * Nothing is shown by a source that never loaded an ad.
     */
    @Override
    public void dispatchEvent(ViewGroup container, Object event) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }
}
