/*
 * Media search screen. It reuses one SearchSubScribeFragment as the result area, clears it and
 * shows its loading view before asking the presenter for media that match the keyword. On results
 * it hides the loading view and shows either the list or the no-data layout.
 */
package com.belvalin.mvp.ui.search.media;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.search.BaseSearchActivity;

import java.util.List;

public class MediaSearchActivity extends BaseSearchActivity {
    private SearchSubScribeFragment subscribeFragment;

    @Override
    protected void searchKeyword(String keyword) {
        clearResults();
        subscribeFragment.showLoading();
        presenter.fetchMediaWithKeywords(keyword);

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The keyboard is requested after the base setup has bound the input.
        setSoftInputVisible();
    }

    @Override
    protected Fragment createResultFragment() {
        // Created once and reused, so clearResults, cancelSearch and showMediaResults reach the
        // same fragment that was installed.
        if(subscribeFragment == null) {
            subscribeFragment = new SearchSubScribeFragment();
        }
        return subscribeFragment;
    }

    @Override
    protected void clearResults() {
        subscribeFragment.adapter.clearItems();
        subscribeFragment.recyclerView.setVisibility(View.GONE);
        subscribeFragment.noDataLayout.setVisibility(View.GONE);
    }

    @Override
    protected void cancelSearch() {
        presenter.cancelFetchMediaWithKeywords(keyword);
        subscribeFragment.hideLoading();
    }

    @Override
    public void showMediaResults(List<NewsMedia> mediaList) {
        super.showMediaResults(mediaList);
        subscribeFragment.hideLoading();
        // A null or empty list shows the no-data layout. Results are appended to an adapter that
        // searchKeyword emptied through clearResults.
        if (mediaList != null && mediaList.size() > 0) {
            subscribeFragment.recyclerView.setVisibility(View.VISIBLE);
            subscribeFragment.noDataLayout.setVisibility(View.GONE);
            subscribeFragment.adapter.addItems(mediaList);
        } else {
            subscribeFragment.recyclerView.setVisibility(View.GONE);
            subscribeFragment.noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
