package com.belvalin.mvp.ui.subscribe.views;

import com.simple.mvp.BaseView;

import java.util.List;

/**
 * View told the outcome of following or unfollowing a media source. The result arrives under
 * three names; a view overrides one of them, and each default passes the call on to the next.
 * Views that list media also hear of their list loads.
 */
public interface SubscribeView extends BaseView {

    default void onSubscribeChanged(String mediaId, boolean subscribed) {
        setMediaSubscribed(mediaId, subscribed);
    }

    default void setMediaSubscribed(String mediaId, boolean subscribed) {
        onSubscribeResult(mediaId, subscribed);
    }

    default void onSubscribeResult(String mediaId, boolean subscribed) {
        onSubscribeChanged(mediaId, subscribed);
    }

    default void onMediaLoaded(List mediaList) {
    }

    default void onMediaListLoaded(List mediaList) {
    }

    default void onDataCleared() {
    }

    default void onLoadFinished() {
    }

    default void onLoadFailed(String message, boolean allFailed) {
    }
}
