/*
 * Base presenter that adds toast and error reporting on top of the simple MVP presenter. attach
 * wraps the given context in a ToastShower, and every toast call goes through it, so calls made
 * before attach, or after the context is collected, show nothing. detach releases held views
 * through ViewReleaser before the parent detaches. The network monitor is fetched once from the
 * application when the presenter is built.
 */
package com.belvalin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brivotec.utils.ToastUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.ViewReleaser;
import com.belvalin.net.ApiResult;
import com.belvalin.p.news.NetworkMonitor;
import com.simple.mvp.BaseView;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends BaseView> extends com.simple.mvp.BasePresenter<T> {
    protected ToastShower toastShower;
    protected NetworkMonitor networkMonitor = BelvaLinApp.getInstance().getComponents();

    protected void showToast(int resId) {
        if (toastShower != null)
            toastShower.showToast(resId);
    }

    protected void showError(ApiResult error) {
        // A null result and codes 403 and 20005 are dropped silently. Any other error shows its
        // message only when that message is non-empty.
        if (error == null || error.code == 403 || error.code == 20005) {
            return;
        }

        if (!TextUtils.isEmpty(error.message))
            showToast(error.message);
    }

    protected void showToast(String message) {
        if (toastShower != null)
            toastShower.showToast(message);
    }

    protected boolean isTrue(Boolean res) {
        // Unboxes with null counted as false.
        return res != null && res;
    }

    @Override
    public void attach(Context context, T view) {
        super.attach(context, view);
        setToastImpl(new ToastShower(context));
    }

    @Override
    public void detach() {
        ViewReleaser.release(this);
        super.detach();
    }

    public boolean hasNetwork() {
        // With no monitor available, the device is assumed to be online.
        return networkMonitor != null ? networkMonitor.isOnline() : true;
    }

    public void setToastImpl(ToastShower toastShower) {
        this.toastShower = toastShower;
    }

    public static class ToastShower {
        /**
         * Held weakly so the presenter does not keep the context alive once its screen is gone.
         */
        private final WeakReference<Context> contextRef;

        public ToastShower(Context context) {
            contextRef = new WeakReference<>(context);
        }

        private boolean isContextAlive() {
            return contextRef != null && contextRef.get() != null;
        }

        protected void showToast(int resId) {
            if (isContextAlive())
                ToastUtils.show(contextRef.get(), resId);
        }

        protected void showToast(String message) {
            if (isContextAlive())
                ToastUtils.showText(contextRef.get(), message);
        }
    }
}
