/*
 * Loads pages of push history through PushApi and hands them to the attached PushHistoryView.
 * refreshData passes an empty url and loadMore passes the url it is given; on success they differ
 * only in calling showHistory or appendHistory. A null ApiResult is the success case: the items
 * are tagged by markPushRead before they are delivered, and any non-null result goes to showError.
 */
package com.belvalin.mvp.ui.push.persenter;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ShareItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.push.view.PushHistoryView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.PushApi;

import java.util.List;

public class PushHistoryPresenter extends BasePresenter<PushHistoryView> {

    private final PushApi repository = new PushApi();

    /**
     * Sets the news source of each item's newsItem to push_history, skipping null items and items
     * with no news; a null or empty list is left untouched.
     */
    private void markPushRead(List<ShareItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (ShareItem item : items) {
            if (item != null && item.newsItem != null) {
                item.newsItem.setNewsSource("push_history");
            }
        }
    }

    public void loadMore(String url) {
        repository.fetchPushedNews(url, new ResponseCallback<List<ShareItem>>() {
            @Override
            public void onComplete(ApiResult result, List<ShareItem> data) {
                // Answers that arrive after the view has detached are dropped, so getView is never
                // called on a detached presenter.
                if (!isAttached()) {
                    return;
                }
                if (result == null) {
                    markPushRead(data);
                    getView().appendHistory(data);
                } else {
                    getView().showError(result);
                }
            }
        });
    }

    public void refreshData() {
        repository.fetchPushedNews("", new ResponseCallback<List<ShareItem>>() {
            @Override
            public void onComplete(ApiResult result, List<ShareItem> data) {

                if (!isAttached()) {
                    return;
                }
                if (result == null) {
                    markPushRead(data);
                    getView().showHistory(data);
                } else {
                    getView().showError(result);
                }

            }
        });
    }

}
