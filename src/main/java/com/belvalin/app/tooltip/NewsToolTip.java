package com.belvalin.app.tooltip;

import android.widget.PopupWindow;

/**
 * The tool tip shown over a news row. Leaving the list dismisses it.
 */
public final class NewsToolTip {

    private static final NewsToolTip INSTANCE = new NewsToolTip();

    private PopupWindow popup;

    private NewsToolTip() {
    }

    public static NewsToolTip getInstance() {
        return INSTANCE;
    }

    public void dismissToolbar() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
