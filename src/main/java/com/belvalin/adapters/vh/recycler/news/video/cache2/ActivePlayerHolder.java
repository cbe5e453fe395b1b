/*
 * Keeps one process-wide video view holder through a WeakReference, so storing it does not keep
 * the holder alive. getInstance builds the single instance lazily under a class lock. getListener
 * returns the stored holder, or null if none was set or it has been collected.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache2;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;

import java.lang.ref.WeakReference;

public final class ActivePlayerHolder {
    private static ActivePlayerHolder instance;
    private WeakReference<BaseVideoViewHolder> listener;

    private ActivePlayerHolder() {
    }

    public static ActivePlayerHolder getInstance() {
        if (instance == null) {
            synchronized (ActivePlayerHolder.class) {
                if (instance == null) {
                    instance = new ActivePlayerHolder();
                }
            }
        }
        return instance;
    }

    public void setListener(BaseVideoViewHolder listener) {
        // A null argument leaves the previously stored holder in place.
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    public BaseVideoViewHolder getListener() {
        return this.listener != null ? this.listener.get() : null;
    }
}
