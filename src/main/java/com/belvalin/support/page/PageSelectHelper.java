package com.belvalin.support.page;

import android.app.Activity;

import com.belvalin.mvp.ui.main.fragments.MiniVideoController;

/**
 * What happens when another video channel page is selected: the floating player closes.
 */
public final class PageSelectHelper {

    private PageSelectHelper() {
    }

    public static void onPageSelected(Activity activity) {
        MiniVideoController.postClosePlayer();
    }
}
