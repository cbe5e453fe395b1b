package com.belvalin.library.video.listener.base;

import java.lang.ref.WeakReference;

/**
 * Listener that holds its host weakly, so a listener kept by the player does not keep the host.
 */
public class ListenerAdapter<T> {
    private final WeakReference<T> hostRef;

    public ListenerAdapter(T host) {
        hostRef = new WeakReference<>(host);
    }

    public boolean isAttached() {
        return hostRef.get() != null;
    }

    public T getTarget() {
        return hostRef.get();
    }
}
