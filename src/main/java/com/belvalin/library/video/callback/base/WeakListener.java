package com.belvalin.library.video.callback.base;

import java.lang.ref.WeakReference;

/**
 * Callback that holds its owner weakly; get returns null once the owner is collected.
 */
public class WeakListener<T> {
    private final WeakReference<T> ref;

    public WeakListener(T instance) {
        ref = new WeakReference<>(instance);
    }

    public boolean isAlive() {
        return ref.get() != null;
    }

    public T get() {
        return ref.get();
    }
}
