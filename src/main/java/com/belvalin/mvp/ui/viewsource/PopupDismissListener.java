package com.belvalin.mvp.ui.viewsource;

import android.widget.PopupWindow;

/**
 * The source page's menu closed: the window is no longer dimmed.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final NewsSourceActivity activity;

    PopupDismissListener(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.setWindowAlpha(1.0f);
    }
}
