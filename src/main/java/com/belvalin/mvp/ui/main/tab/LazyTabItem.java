/*
 * A bottom navigation tab that builds its fragment on first request and keeps it until
 * releaseFragment drops it. onShow and onHide are empty hooks for subclasses.
 */
package com.belvalin.mvp.ui.main.tab;

import android.support.v4.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.belvalin.R;

public abstract class LazyTabItem extends BottomNavigationItem {
    /**
     * Built lazily by getOrCreateFragment and cleared by releaseFragment. After a release, the
     * next request builds a new fragment.
     */
    protected Fragment fragment = null;
    protected final int colorRes;

    public LazyTabItem(int icon, int name) {
        this(icon, name, R.color.color_9e9797);
    }

    public LazyTabItem(int icon, int name, int color) {
        super(icon, name);
        this.colorRes = color;
    }

    protected abstract Fragment createFragment();

    public void onShow() {
    }

    public void onHide() {
    }

    public <F extends Fragment> F getOrCreateFragment() {
        if (fragment == null) {
            fragment = createFragment();
        }
        // This cast is unchecked. The caller's chosen type is not verified here, so a wrong type
        // fails with a ClassCastException where the result is used.
        return (F) fragment;
    }

    public void releaseFragment() {
        fragment = null;
    }

    public int getColor() {
        return colorRes;
    }
}
