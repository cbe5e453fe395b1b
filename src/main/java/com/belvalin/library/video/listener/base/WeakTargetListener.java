package com.belvalin.library.video.listener.base;

import java.lang.ref.WeakReference;

/**
 * Listener that holds its target weakly; once the target is collected the listener does nothing.
 */
public class WeakTargetListener<T> {
    private final WeakReference<T> targetRef;

    public WeakTargetListener(T target) {
        targetRef = new WeakReference<>(target);
    }

    public boolean isTargetAlive() {
        return targetRef.get() != null;
    }

    public T getTarget() {
        return targetRef.get();
    }
}
