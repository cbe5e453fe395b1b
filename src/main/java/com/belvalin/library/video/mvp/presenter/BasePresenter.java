package com.belvalin.library.video.mvp.presenter;

import java.lang.ref.WeakReference;

/**
 * Presenter bound to its view at construction. The view is held weakly, so a presenter kept by a
 * pending request does not keep a recycled view alive.
 */
public class BasePresenter<V> {
    private final WeakReference<V> viewRef;

    public BasePresenter(V view) {
        this.viewRef = new WeakReference<>(view);
    }

    public boolean isAttached() {
        return viewRef.get() != null;
    }

    public V getView() {
        return viewRef.get();
    }
}
