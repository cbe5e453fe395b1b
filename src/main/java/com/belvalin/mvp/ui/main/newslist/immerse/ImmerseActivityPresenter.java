/*
 * Loads one article's detail for the immersive video screen through ArticleLoader and reports back
 * to the attached view. onRefreshStart is called before the request; when the callback fires,
 * onNewsFetched and then onRefreshComplete follow. A callback that arrives after detach is
 * dropped.
 */
package com.belvalin.mvp.ui.main.newslist.immerse;

import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.simple.mvp.BaseView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ArticleLoader;
import com.belvalin.R;

public class ImmerseActivityPresenter extends BasePresenter<ImmerseActivityPresenter.ImmerseActivityView> {

    private ArticleLoader newsDetailRepository;

    public ImmerseActivityPresenter() {
        this.newsDetailRepository = new ArticleLoader();
    }


    public void fetchNewsDetail(NewsItem newsItem) {
        if (getView() != null) {
            getView().onRefreshStart();
        }

        newsDetailRepository.fetchArticle(newsItem, new ResponseCallback<NewsItem>() {

            @Override
            public void onResult(ApiResult result, NewsItem newsItem) {
                // The request may finish after the view detached, and getView and getContext are
                // used only while the presenter is still attached.
                if (!isAttached()) {
                    return;
                }
                // A non-null result counts as a failure and shows a toast. The view still receives
                // the possibly null item and the completion call, so the progress dialog closes in
                // both cases.
                if (null != result) {
                    ToastUtils.show(getContext(), R.string.failed);
                }
                getView().onNewsFetched(newsItem);
                getView().onRefreshComplete();
            }
        });
    }

    public interface ImmerseActivityView extends BaseView {

        void onNewsFetched(NewsItem newsItem);

        void onRefreshStart();

        void onRefreshComplete();
    }

}
