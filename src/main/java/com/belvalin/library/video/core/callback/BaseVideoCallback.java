package com.belvalin.library.video.core.callback;

import java.lang.ref.WeakReference;

/**
 * Base of video callbacks that must not keep their owner alive: the owner is held weakly and
 * callbacks check isAttached before using it.
 */
public class BaseVideoCallback<T> {
    private final WeakReference<T> ownerRef;

    public BaseVideoCallback(T owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    public boolean isAttached() {
        return ownerRef.get() != null;
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
