package com.belvalin.library.video.util.ref;

import java.lang.ref.WeakReference;

/**
 * Base of listeners that must not keep their owner alive: the owner is held weakly and callbacks
 * check isAlive before using it.
 */
public class WeakRefHolder<T> {
    private final WeakReference<T> ref;

    public WeakRefHolder(T target) {
        this.ref = new WeakReference<>(target);
    }

    public boolean isAlive() {
        return ref.get() != null;
    }

    public T getRef() {
        return ref.get();
    }
}
