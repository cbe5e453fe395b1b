package com.belvalin.mvp.ui.viewsource;

import android.view.View;

/**
 * A tap on this item of the source page's menu closes the menu.
 */
class CancelClickListener implements View.OnClickListener {

    private final NewsSourceActivity activity;

    CancelClickListener(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
    }
}
