// Stand-in for the download-listener registry of a forked video cache library (not served).
package com.videocache.proxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide list of CacheListeners that VideoCacheServer tells about its downloads.
 */
public final class CacheListenerRegistry {
    private static final CacheListenerRegistry INSTANCE = new CacheListenerRegistry();

    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();

    private CacheListenerRegistry() {
    }

    public static CacheListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(CacheListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void notifyDownload(String url, long offset, long length) {
        for (CacheListener listener : listeners) {
            listener.onDownload(url, offset, length);
        }
    }
}
