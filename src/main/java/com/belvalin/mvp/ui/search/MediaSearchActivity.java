/*
 * Runs media search on top of BaseSearchActivity, which calls onSearch, cancelSearch and
 * resetResults. Results are shown in a nested subscribe fragment through its adapter2.
 * createFragment makes one MySubScribeFragment and reuses it, and the other methods reach into it
 * directly. onSearch resets the list, shows loading and asks the presenter, and onSearchResult
 * hides loading and shows either the list or the empty view. The fragment's refresh runs the
 * search again with the activity's keyword unless skipNextLoad is set.
 */
package com.belvalin.mvp.ui.search;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.subscribe.adapter.SubscribeAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaSubscribeView;

import java.util.List;

public class MediaSearchActivity extends BaseSearchActivity {
    private MySubScribeFragment subscribeFragment;

    @Override
    protected Fragment createFragment() {
        // The fragment is made once and reused; the other methods use it without null checks, so
        // they rely on this having run first.
        if (subscribeFragment == null) {
            subscribeFragment = new MySubScribeFragment();
        }
        return subscribeFragment;
    }

    @Override
    protected void resetResults() {
        // Empties the results and hides both the list and the empty view, so only the loading
        // state shows during a new search.
        subscribeFragment.adapter2.clear();
        subscribeFragment.recyclerView.setVisibility(View.GONE);
        subscribeFragment.emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void cancelSearch() {
        // Cancels the pending request for the current keyword and stops the spinner; the list
        // contents stay as they were.
        presenter.cancelFetchMediaWithKeywords(keyword);
        subscribeFragment.hideLoading();
    }

    @Override
    protected void onSearch(String keyword) {
        // The reset comes first so results for the new keyword are not appended to older ones.
        resetResults();
        subscribeFragment.showLoading();
        presenter.fetchMediaWithKeywords(keyword);
    }

    @Override
    public void onSearchResult(List results) {
        super.onSearchResult(results);
        subscribeFragment.hideLoading();
        // Null or empty results show the empty view; otherwise the list is shown and the results
        // are appended to the adapter cleared in onSearch.
        if (results == null || results.size() <= 0) {
            subscribeFragment.recyclerView.setVisibility(View.GONE);
            subscribeFragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            subscribeFragment.recyclerView.setVisibility(View.VISIBLE);
            subscribeFragment.emptyView.setVisibility(View.GONE);
            subscribeFragment.adapter2.addItems(results);
        }
    }

    /**
     * Subscribe list reused to show search results, with its own presenter2 and a search adapter.
     */
    public static class MySubScribeFragment extends SubscribeFragment implements MediaSubscribeView {
        public SubscribeAdapter adapter2;

        @Override
        protected void loadCache() {
            // Only attaches presenter2 to this fragment as its MediaSubscribeView.
            presenter2.attach(getContext(), this);
        }

        @Override
        protected void initAdapter() {
            // Search results form one fixed list, so pull-refresh and load-more are turned off.
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
            adapter2 = new SearchMediaAdapter();
            recyclerView.setAdapter(adapter2);
            adapter2.setOnItemClickListener(new MediaClickListener(this));
            adapter2.setOnSubscribeClickListener(new MediaSubscribeClickListener(this));
        }

        /**
         * When true, the next refresh call is swallowed and the flag is reset, so exactly one
         * refresh is skipped.
         */
        boolean skipNextLoad = false;

        @Override
        public void onMediaLoaded(List mediaList) {
            super.onMediaLoaded(mediaList);
        }

        SubscribePresenter presenter2 = new SubscribePresenter();

        @Override
        public void refresh() {
            if (skipNextLoad) {
                skipNextLoad = false;
                return;
            }
            // getActivity is null once the fragment is detached, and then nothing is searched;
            // otherwise the activity's current keyword is searched again.
            MediaSearchActivity activity = (MediaSearchActivity) getActivity();
            if (activity != null) {
                activity.onSearch(activity.keyword);
            }
        }

        private NewsMedia findMediaById(String id) {
            NewsMedia target = null;
            // Scans linearly and returns the first item whose id matches, or null; each item
            // scanned is cast to NewsMedia.
            for (Object item : adapter2.getItems()) {
                NewsMedia m = (NewsMedia) item;
                if (m.id.equals(id)) {
                    target = m;
                    break;
                }
            }
            return target;
        }

        // Updates the flag of the matching media and refreshes the list.
        @Override
        public void setMediaLoading(String mediaId, boolean isLoading) {
            NewsMedia mediaToUpdate = findMediaById(mediaId);
            // An id not in the list is ignored; a match redraws the whole list.
            if (mediaToUpdate != null) {
                mediaToUpdate.isLoading = isLoading;
                adapter2.notifyDataSetChanged();
            }
        }
    }
}
