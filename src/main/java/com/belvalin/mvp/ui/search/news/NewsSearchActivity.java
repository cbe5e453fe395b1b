/*
 * Runs a paged keyword news search and feeds its results into a nested list fragment. A search
 * starts either from the intent's keyword after a short delay or from searchKeyword; it resets the
 * page counter and calls fetchNews, which asks the inherited presenter for 20 items at offset page
 * * 20. The answer comes back through showNewsResults, which fills the fragment's adapter and
 * advances the page. The fragment's pull-to-refresh and load-more gestures call back into this
 * activity's page counter and fetchNews, so the fragment must be hosted by this activity.
 */
package com.belvalin.mvp.ui.search.news;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.statistics.Analytics;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter2.NewsListPresenter;
import com.belvalin.mvp.ui.search.BaseSearchActivity;
import com.belvalin.mvp.ui.search.highlight.SearchTextFormatter;
import com.belvalin.R;

import java.util.List;

public class NewsSearchActivity extends BaseSearchActivity{

    private SearchFragment searchFragment;
    /**
     * Read from the intent extra "oid" together with the keyword and passed unchanged with every
     * search request.
     */
    private String oid;
    /**
     * Count of non-empty result pages received since the last reset; it sets the request offset,
     * so it is reset to 0 before any new search or refresh.
     */
    private int page = 0;
    /**
     * Time of the first onResume in milliseconds; once set, it stays fixed for the activity's life
     * and is handed to SearchTextFormatter on every resume and on destroy.
     */
    private long startTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The presenter stores both flags and reads them only when the response arrives, so they must
     * be set before the request. Example: page 2 gives offset 40, which asks for items 40 to 59.
     */
    private void fetchNews(boolean isRefresh, boolean isLoadMore){
        int offset = page * 20;
        presenter.setIsRefresh(isRefresh);
        presenter.setIsLoadMore(isLoadMore);
        presenter.fetchNewsWithWords(keyword, oid, null, String.valueOf(20), String.valueOf(offset));
    }

    @Override
    protected void searchKeyword(String keyword) {
        SearchTextFormatter.clearItems();
        page = 0;
        if (searchFragment != null){
            searchFragment.showLoadingState();
        }
        fetchNews(true, false);
    }

    @Override
    public void showNewsResults(List<NewsItem> newsItemList, boolean isRefresh, boolean isLoadMore) {
        super.showNewsResults(newsItemList, isRefresh, isLoadMore);
        if (searchFragment != null){
            searchFragment.hideLoadingMore();
            BaseListAdapter adapter = searchFragment.getAdapter();
            if (adapter == null){
                return;
            }
            // A refresh or a first search replaces the list; only load-more appends to it.
            if (!isLoadMore){
                adapter.clearItems();
            }

            // The page advances only when items arrived, so an empty answer leaves the offset
            // unchanged and the next load-more asks for the same offset again.
            if (CollectionUtils.isNotEmpty(newsItemList)){
                adapter.addItems(newsItemList);
                page ++;
            }
        }

        if(isRefresh && searchFragment != null){
            searchFragment.onRefreshComplete();
        }

        if (isLoadMore && searchFragment != null){
            searchFragment.onRefreshFinished();
        }

        Analytics.getInstance().flush();
    }

    @Override
    protected Fragment createResultFragment() {
        if (searchFragment == null){
            searchFragment = new SearchFragment();
        }
        searchFragment.setNewsSource(newsSource);
        return searchFragment;
    }


    @Override
    protected void clearResults() {
        BaseListAdapter adapter = searchFragment.getAdapter();
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    protected void cancelSearch() {
        presenter.cancelFetchNewsWithWords(keyword);

        if (searchFragment != null){
            searchFragment.hideLoadingMore();
            if (searchFragment.getRecyclerView().isRefreshing()){
                searchFragment.getRecyclerView().setRefreshing(false);
            }
        }
    }



    @Override
    protected void onSearchReady() {
        String keyword = getIntent().getStringExtra("key_word");
        // With a keyword, the field keeps the encoded form for requests while the input box shows
        // the raw text with the cursor at its end; the search itself runs 500 ms later on the main
        // looper.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = encodeKeyword(keyword);
            this.oid = getIntent().getStringExtra("oid");

            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    searchKeyword(NewsSearchActivity.this.keyword);
                }
            }, 500);
        } else {
            setAdjustPan();
        }
    }


    @Override
    protected void onDestroy() {
        // Drops the pending delayed search so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        SearchTextFormatter.cacheItems(startTime, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (startTime == 0){
            startTime = System.currentTimeMillis();
        }
        SearchTextFormatter.cacheItems(startTime, true);
        super.onResume();
    }

    public static class SearchFragment extends BaseNewsListFragment{

        @Override
        public void onRefresh() {
            SearchTextFormatter.clearItems();
            if (isDetached()){
                return;
            }

            // The cast assumes the hosting activity is NewsSearchActivity; when offline, a toast
            // is shown and the refresh indicator is stopped at once, because no request is made.
            if (ScreenUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                ((NewsSearchActivity)getActivity()).page = 0;
                ((NewsSearchActivity)getActivity()).fetchNews(true, false);
            } else {
                ToastUtils.showToast(getActivity().getApplicationContext(), R.string.no_network);
                onRefreshComplete();
            }

        }

        @Override
        protected void showPlaceHolders() {

        }

        @Override
        protected void initData() {
            presenter = new NewsListPresenter();
        }

        @Override
        protected void initAdapter() {
            super.initAdapter();
            adapter.setSearchMode(true);
            adapter.setShowHeader(false);
        }

        @Override
        public void onLoadMore() {

            if (isDetached()){
                return;
            }

            // Unlike refresh, the page is not reset, so the request continues at the current
            // page's offset.
            super.onLoadMore();
            if (ScreenUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                ((NewsSearchActivity)getActivity()).fetchNews(false, true);
            } else {
                ToastUtils.showToast(getActivity().getApplicationContext(), R.string.no_network);
                onRefreshFinished();
            }
        }
    }

}
