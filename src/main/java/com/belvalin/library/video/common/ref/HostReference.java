package com.belvalin.library.video.common.ref;

import java.lang.ref.WeakReference;

/**
 * Base of listeners that report to a host screen without keeping it alive: the host is held
 * weakly, and callbacks check isHostAlive before using it.
 */
public class HostReference<T> {
    private final WeakReference<T> hostRef;

    public HostReference(T host) {
        this.hostRef = new WeakReference<>(host);
    }

    protected boolean isHostAlive() {
        return hostRef.get() != null;
    }

    protected T getHost() {
        return hostRef.get();
    }
}
