package com.belvalin.library.video.utils.ref;

import java.lang.ref.WeakReference;

/**
 * Base of listeners that hold their target weakly; isAlive tells whether it is still there.
 */
public class WeakRefHolder<T> {
    private final WeakReference<T> targetRef;

    public WeakRefHolder(T target) {
        this.targetRef = new WeakReference<>(target);
    }

    public boolean isAlive() {
        return targetRef.get() != null;
    }

    public T getTarget() {
        return targetRef.get();
    }
}
