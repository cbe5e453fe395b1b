package com.belvalin.mvp.ui.main.presenter;

import com.belvalin.api.NotificationApi;
import com.belvalin.callback.ProgressCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.TabSelectListener;
import com.belvalin.net.ApiResult;

/**
 * Asks the server how many notifications are unread and hands the count to the view.
 */
public class NotificationPresenter extends BasePresenter<TabSelectListener> {
    private final NotificationApi notificationApi = new NotificationApi();

    /**
     * Logged-out users get no answer, so the badge keeps its value.
     */
    public void checkNotificationCount() {
        notificationApi.getUnreadCount(new ProgressCallback() {
            @Override
            public void onResponse(ApiResult result, Integer count) {
                if (isAttached() && result == null && count != null) {
                    getView().onTabSelected(count);
                }
            }
        });
    }
}
