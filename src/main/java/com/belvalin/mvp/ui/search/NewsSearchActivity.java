/*
 * Runs a paged news search. pageIndex counts the pages of results received. loadNews turns it into
 * an offset of pageIndex times 20 and passes the refresh and load-more flags to the presenter.
 * onSearchResult ends the fragment's matching indicator, appends the items and advances pageIndex.
 * A search starts from a typed keyword (onSearch), a pull-to-refresh or load-more in
 * SearchFragment, or a delayed search from intent extras. Page time is tracked from the first
 * onResume.
 */
package com.belvalin.mvp.ui.search;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvalin.R;
import com.belvalin.adapters.news.NewsListAdapter;
import com.belvalin.events.EventBus;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;

import java.util.List;

public class NewsSearchActivity extends BaseSearchActivity {
    private SearchFragment searchFragment;

    public static class SearchFragment extends BaseNewsListFragment {

        @Override
        public void onRefresh() {
            // Pull-to-refresh starts again from page 0 and clears the list; with no network it
            // shows a toast and ends the refresh so the spinner stops.
            SearchTracker.trackSearch();
            if (ScreenUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).pageIndex = 0;
                clearItems();
                ((NewsSearchActivity) getActivity()).loadNews(true, false);
            } else {
                ToastUtils.show(getActivity(), R.string.ed);
                onRefreshComplete();
            }
        }

        @Override
        public void onLoadMore() {
            super.onLoadMore();
            // Load more keeps pageIndex, so the offset continues after the pages already received.
            if (ScreenUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).loadNews(false, true);
            } else {
                ToastUtils.show(getActivity(), R.string.ed);
                onLoadMoreComplete();
            }
        }

        @Override
        protected void onNoData() {
        }

        @Override
        protected void createPresenter() {
            presenter = new NewsListPresenter();
        }

        @Override
        protected void configureListView() {
            super.configureListView();
            // Configures the adapter for search: search mode on, page type 4, and rows that cannot
            // be removed.
            listAdapter.setSearchMode(true);
            listAdapter.setPageType(4);
            listAdapter.setRemovable(false);
        }
    }

    /**
     * Source id from the "oid" extra, passed on every fetch; it stays null unless the intent
     * carried a keyword.
     */
    private String sourceOid;

    @Override
    protected Fragment createFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        searchFragment.setSearchType(searchType);
        return searchFragment;
    }

    @Override
    protected void resetResults() {
        NewsListAdapter adapter = searchFragment.getAdapter();
        if (adapter != null) {
            adapter.hideLoadMore();
        }
    }

    @Override
    protected void cancelSearch() {
        // Cancels the request for the current keyword, hides the empty state and stops the refresh
        // spinner if it is running.
        presenter.cancelFetchNewsWithWords(keyword);
        if (searchFragment != null) {
            searchFragment.hideEmptyState();
            if (searchFragment.getRefreshView().isRefreshing()) {
                searchFragment.getRefreshView().setRefreshing(false);
            }
        }
    }

    /**
     * Set on the first onResume, and reported on each resume and on destroy.
     */
    private long startTime = 0;

    @Override
    protected void readIntentExtras() {
        String searchWord = getIntent().getStringExtra("key_word");
        // With a keyword in the intent, the raw word fills the box with the cursor at its end, and
        // the search starts 500 ms later through mainHandler.
        if (!TextUtils.isEmpty(searchWord)) {
            keyword = parseKeyword(searchWord);
            sourceOid = getIntent().getStringExtra("oid");
            searchInput.setText(searchWord);
            searchInput.setSelection(searchWord.length());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNews(true, false);
                }
            }, 500);
        } else {
            showSearchHint();
        }
    }

    int pageIndex = 0;

    final void loadNews(boolean isRefresh, boolean isLoadMore) {
        // Pages hold 20 items; e.g. pageIndex 2 gives pageSize "20" and offset "40". The timestamp
        // argument is null.
        String pageSize = String.valueOf(20);
        int offset = pageIndex * 20;
        String offsetStr = String.valueOf(offset);
        // The flags are stored on the presenter before the request starts.
        presenter.setIsRefresh(isRefresh);
        presenter.setIsLoadMore(isLoadMore);
        presenter.fetchNewsWithWords(keyword, sourceOid, null, pageSize, offsetStr);
    }

    @Override
    protected void onSearch(String keyword) {
        SearchTracker.trackSearch();
        // A new keyword starts from offset 0 with an empty list.
        pageIndex = 0;
        if (searchFragment != null) {
            searchFragment.clearItems();
        }
        loadNews(true, false);
    }

    @Override
    public void onSearchResult(List results, boolean isRefresh, boolean isLoadMore) {
        super.onSearchResult(results, isRefresh, isLoadMore);
        // The fragment's refresh or load-more indicator is ended to match the request that
        // produced these results.
        if (isRefresh && searchFragment != null) {
            searchFragment.onRefreshComplete();
        }
        if (isLoadMore && searchFragment != null) {
            searchFragment.onLoadMoreComplete();
        }
        EventBus.getInstance().hideProgress();
        if (searchFragment != null) {
            searchFragment.hideEmptyState();
            NewsListAdapter adapter = searchFragment.getAdapter();
            // Outside load more, the load-more footer is hidden.
            if (!isLoadMore && adapter != null) {
                adapter.hideLoadMore();
            }
            // pageIndex advances only when items arrive, so an empty page leaves the next offset
            // unchanged.
            if (adapter != null && results != null && results.size() != 0) {
                adapter.addItems(results);
                pageIndex++;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed search posted in readIntentExtras if it has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        SearchTracker.trackPage(startTime, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Only the first resume sets startTime, so later resumes report time from that first one.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        SearchTracker.trackPage(startTime, true);
        super.onResume();
    }

    /**
     * Bound to the main looper, so the posted search runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
