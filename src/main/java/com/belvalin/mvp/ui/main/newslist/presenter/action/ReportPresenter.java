/*
 * Sends article reports and video error reports through the article action API. doReport needs a
 * network, adds the reason and optional email to the read record's extras and forwards the result
 * to the caller's callback. reportYoutubeVideoError is static and sends without a callback.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.res.R;
import com.simple.mvp.BaseView;

public class ReportPresenter extends BasePresenter<BaseView> {

    private static ArticleActionApi reportRepository = ApiFactory.newArticleActionApi();

    /**
     * Nothing is sent for a null item or an empty url.
     */
    public static void reportYoutubeVideoError(NewsItem item) {
        if(item != null && !TextUtils.isEmpty(item.url)) {
            Log.e("", "### report video error");
            reportRepository.reportVideoError(item, null);
        }
    }

    /**
     * Reports with no reason and no email.
     */
    public void doReport(NewsReadRecord readRecord, final BooleanCallback callback) {
        doReport(readRecord, null, null, callback);
    }

    public void doReport(NewsReadRecord readRecord, String reason, String email, final BooleanCallback callback) {
        // With no network only the toast appears, and the callback is never called.
        if (!hasNetwork()) {
            ToastUtils.show(getContext(), R.string.no_network);
            return;
        }
        // The reason is always put, even when null; the email only when it is not empty.
        readRecord.extras.putString("reason", reason);
        if(!TextUtils.isEmpty(email)) {
            readRecord.extras.putString("email", email);
        }

        reportRepository.reportArticle(readRecord, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean result) {
                if(callback != null) {
                    // A null result reaches the caller as false.
                    callback.onComplete(apiResult, (result != null) ? result.booleanValue() : false);
                }
                showError(apiResult);
            }
        });
    }
}
