package com.belvalin.library.video.util.ref;

import java.lang.ref.WeakReference;

/**
 * Base of listeners that hold their owner weakly; hasReference tells whether it is still there.
 */
public class WeakReferenceHolder<T> {
    private final WeakReference<T> reference;

    public WeakReferenceHolder(T owner) {
        this.reference = new WeakReference<>(owner);
    }

    public boolean hasReference() {
        return reference.get() != null;
    }

    public T getReference() {
        return reference.get();
    }
}
