/*
 * Forwards a list string built by the caller to PushApi.confirmFatPush with the fixed tag "fat",
 * using a new PushApi for each call.
 */
package com.belvalin.mvp.ui.push.presenter;

import com.belvalin.api.PushApi;
import com.belvalin.mvp.presenter.BasePresenter;

public class PushNewsPresenter extends BasePresenter {

    public void sendPushNewsList(String listStr) {
        new PushApi().confirmFatPush(listStr, "fat");
    }
}
