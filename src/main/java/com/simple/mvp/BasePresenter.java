package com.simple.mvp;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds its context and view weakly between attach and detach, so a presenter never keeps a
 * finished screen alive.
 */
public abstract class BasePresenter<V extends BaseView> {
    private WeakReference<Context> contextRef;
    private WeakReference<V> viewRef;

    public void attach(Context context, V view) {
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(view);
    }

    public void detach() {
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Null before attach, after detach, or once the view is collected.
     */
    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public boolean isAttached() {
        return getView() != null;
    }

    /**
     * The string resource from the attached context, or "" when there is none.
     */
    protected String getString(int resId) {
        Context context = getContext();
        return context != null ? context.getString(resId) : "";
    }
}
