package com.belvalin.support.page;

import android.app.Activity;

import com.belvalin.bus.events.NewsListEvent;

import de.greenrobot.event.EventBus;

/**
 * What happens when another video channel page is selected: the floating player closes (event 2,
 * as MiniVideoController.postClosePlayer sends it).
 */
public final class PageSelectHelper {

    private PageSelectHelper() {
    }

    public static void onPageSelected(Activity activity) {
        EventBus.getDefault().post(new NewsListEvent(2));
    }
}
