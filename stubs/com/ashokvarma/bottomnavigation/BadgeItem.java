// Stand-in for BadgeItem of the bottom-navigation fork (com.ashokvarma.bottomnavigation): a red dot
// in the corner of the tab whose item carries it. It starts shown; show() and hide() switch it.
package com.ashokvarma.bottomnavigation;

import android.view.View;

import java.lang.ref.WeakReference;

public class BadgeItem {

    private boolean hidden;
    private WeakReference<View> badgeView;

    public BadgeItem() {
    }

    public void show() {
        hidden = false;
        updateView();
    }

    public void hide() {
        hidden = true;
        updateView();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isShown() {
        return !hidden;
    }

    void bindView(View view) {
        badgeView = new WeakReference<>(view);
        updateView();
    }

    private void updateView() {
        View view = badgeView != null ? badgeView.get() : null;
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
