/*
 * Base fragment that inflates its layout and then calls initViews and initData, in that order,
 * from a final onCreateView. Views are released in onDestroyView, and the fragment is handed to
 * the leak watcher in onDestroy.
 */
package com.belvalin.mvp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.LocaleUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;
import com.belvalin.leak.LeakCanaryHelper;

public abstract class BaseFragment extends Fragment {
    protected ViewGroup rootView;

    protected abstract int getLayoutId();

    protected <T extends View> T findChildView(int id) {
        // Null before onCreateView has run.
        if (rootView == null) return null;
        return rootView.findViewById(id);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected String getStringSafe(int resId) {
        // When the fragment is not attached, the string comes from the application's resources
        // instead, so this still works after detach.
        return isAdded() ? getString(resId) : BelvaLinApp.getInstance().getString(resId);
    }

    protected abstract void initViews();

    protected void initData() {

    }

    protected final void applyLanguage() {
        Context thisContext = getContext();
        String code = LanguageManager.getInstance().getLanguage(thisContext);
        LocaleUtils.applyLanguage(getActivity(), code);
    }

    public boolean isActivityFinishing() {
        return getActivity() != null && getActivity().isFinishing();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so it is null when the fragment is not attached.
        return getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a ViewGroup, or this cast throws.
        rootView = (ViewGroup) createContentView(inflater, container);
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LeakCanaryHelper.watch(this);
    }

    @Override
    public void onDestroyView() {
        ViewReleaser.release(this);
        super.onDestroyView();
    }
}
