/*
 * Sends subscribe and unsubscribe requests for a media through MediaApi and logs an analytics
 * event when each request is sent. Each completion goes first through handleSubscribeResult, which
 * handles any non-null ApiResult. Only when the result is null does the callback derive the follow
 * state from succeed. Either way, the attached SubscribeView is told of the change, a toast is
 * shown, and a type 1 CelebrateEvent goes on the default EventBus so other screens, such as
 * MediaNewsListFragment, update their follow state.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import android.content.Context;

import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

public class SubscribePresenter extends BasePresenter<SubscribeView> {

    private MediaApi service = ApiFactory.newMediaApi();

    /**
     * Posts with type 1, the only type MediaNewsListFragment.onEventMainThread acts on.
     */
    private void postSubscribeEvent(String mediaId, boolean subscribed) {
        CelebrateEvent event = new CelebrateEvent();
        event.type = 1;
        event.mediaId = mediaId;
        event.subscribed = subscribed;

        EventBus.getDefault().post(event);
    }

    /**
     * Tells the view if one is attached and shows action as a toast if context is non-null. The
     * event is posted in every case.
     */
    private void showResult(String mediaId, boolean subscribed, Context context, String action) {
        if (getView() != null) {
            getView().onSubscribeChanged(mediaId, subscribed);
        }

        if (context != null) {
            ToastUtils.show(context.getApplicationContext(), action);
        }
        postSubscribeEvent(mediaId, subscribed);
    }

    //Any error result counts as handled.
    private boolean handleSubscribeResult(ApiResult result, String mediaId, int what) {
        // Any non-null result ends handling here. Code 50002 reports the media as subscribed and
        // 50003 as not subscribed, each with a success toast; other codes show and post nothing.
        // Only a null result lets the caller read succeed.
        if (result != null) {
            if (result.code == 50002) {
                showResult(mediaId, true, getContext(), getString(R.string.subscribe) + " " + getString(R.string.successed));
            } else if (result.code == 50003) {
                showResult(mediaId, false, getContext(), getString(R.string.following) + " " + getString(R.string.successed));
            }
            return true;
        }

        return false;
    }

    public void subscribe(final String mediaId, final NewsItem newsItem) {
        service.subscribeMedia(mediaId, newsItem, new BooleanCallback() {

            @Override
            public void onComplete(ApiResult result, Boolean succeed) {

                if (!handleSubscribeResult(result, mediaId, 1)) {
                    // With no context, the callback stops before the event, the toast and the view
                    // update.
                    if (getContext() == null) {
                        return;
                    } else {

                        // A null succeed counts as failure, so subscribed is true only when
                        // succeed is true.
                        boolean subscribed = succeed != null && succeed;
                        postSubscribeEvent(mediaId, subscribed);

                        String action;
                        if (succeed != null && succeed) {
                            action = getString(R.string.successed);
                        } else {
                            action = getString(R.string.failed);
                        }

                        ToastUtils.show(getContext().getApplicationContext(), getString(R.string.subscribe) + " " + action);
                        if (getView() == null) {
                            return;
                        }

                        getView().onSubscribeChanged(mediaId, subscribed);
                    }
                }
            }


        });

        // Logged when the request is sent, before any result, so it counts attempts whatever the
        // outcome.
        Analytics.logEvent("subscribe");
    }


    public void unSubscribe(final String mediaId, final NewsItem newsItem) {
        service.unsubscribeMedia(mediaId, newsItem, new BooleanCallback() {

            @Override
            public void onComplete(ApiResult result, Boolean succeed) {

                if (!handleSubscribeResult(result, mediaId, 2)) {
                    if (getContext() == null) {
                        return;
                    } else {

                        // The reverse of subscribe: the media counts as still subscribed unless
                        // succeed is true. For example, a null succeed gives subscribed true.
                        boolean subscribed = succeed == null || !succeed;
                        postSubscribeEvent(mediaId, subscribed);

                        String action;
                        if (succeed != null && succeed) {
                            action = getString(R.string.successed);
                        } else {
                            action = getString(R.string.failed);
                        }


                        ToastUtils.show(getContext().getApplicationContext(), getString(R.string.unfollow) + " " + action);
                        if (getView() == null) {
                            return;
                        }

                        getView().onSubscribeChanged(mediaId, subscribed);
                    }
                }
            }


        });

        // Also logged at request time, not on completion.
        Analytics.logEvent("unsubscribe");
    }

}
