/*
 * Loads recommended media and follows the chosen ones through MediaApi, reporting back to a
 * MediaListView. All fetched media are marked subscribed before display, so every card starts
 * checked. followMedia then sends the ids of those still marked. Responses that arrive after the
 * view is detached are dropped.
 */
package com.belvalin.mvp.ui.main.subscribe.recommend;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.MediaApi;
import com.simple.mvp.BaseView;

import java.util.ArrayList;
import java.util.List;

class RecommendMediaPresenter extends BasePresenter<RecommendMediaPresenter.MediaListView> {

    private MediaApi api = new MediaApi();

    /**
     * A null or empty list is left untouched.
     */
    private void selectAll(List<NewsMedia> mediaList) {
        if (CollectionUtils.isNotEmpty(mediaList)) {
            for (NewsMedia media : mediaList) {
                media.subscribed = true;
            }
        }
    }

    void loadRecommendMedia() {
        api.fetchRecommendedMedias(new ResponseCallback<List<NewsMedia>>() {
            @Override
            public void onComplete(ApiResult apiResult, List<NewsMedia> mediaList) {
                if (!isAttached()) {
                    return;
                }
                selectAll(mediaList);
                getView().showMedia(mediaList);
            }
        });
    }

    void followMedia(List<NewsMedia> mediaList) {
        List<String> ids = new ArrayList<>();
        for (NewsMedia media : mediaList) {
            // Null entries and unchecked media are skipped.
            if (media != null && media.isSubscribed()) {
                ids.add(media.id);
            }
        }
        // With no checked media, no request is sent, and the view gets neither showLoading nor
        // showFollowResult.
        if (CollectionUtils.isNotEmpty(ids)) {
            if (isAttached()) {
                getView().showLoading();
            }
            api.subscribeMedias(ids, null, new BooleanCallback() {
                @Override
                public void onComplete(ApiResult apiResult, Boolean result) {
                    if (!isAttached()) {
                        return;
                    }
                    // A null result counts as failure.
                    getView().showFollowResult(result != null && result);
                }
            });
        }
    }

    public interface MediaListView extends BaseView {
        void showMedia(List<NewsMedia> mediaList);

        void showFollowResult(boolean success);

        void showLoading();
    }
}
