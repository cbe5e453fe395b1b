/*
 * Base presenter that holds its view weakly, so it does not keep the view alive, and registers
 * itself on the default EventBus at construction; detach() clears the view and unregisters.
 */
package com.brivotec.comment.util;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class WeakPresenter<T> {
    protected final WeakReference<T> viewRef;

    public WeakPresenter(T view) {
        viewRef = new WeakReference<>(view);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isAttached() {
        return getView() != null;
    }

    public T getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public void detach() {
        if(isAttached()) {
            viewRef.clear();
        }
        EventBus.getDefault().unregister(this);
    }
}
