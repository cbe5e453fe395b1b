/*
 * Runs the topic list. Each data request clears the adapter, puts the topic item first and asks
 * SpecialNewsPresenter for the topic's news, which comes back through showNews. The adapter is a
 * SpecialNewsAdapter, so the item added first becomes the header and the no-more item appended
 * last becomes the footer. Pull-to-refresh and load-more are off, so one load fills the whole
 * list.
 */
package com.belvalin.mvp.ui.special.fragment;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.special.adapter.SpecialNewsAdapter;
import com.belvalin.mvp.ui.special.presenter.SpecialNewsPresenter;
import com.belvalin.mvp.ui.special.view.SpecialNewsView;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialNewsFragment extends NewsListFragment implements SpecialNewsView {

    private NewsItem newsItem;
    private SpecialNewsPresenter specialNewsPresenter;
    private RecyclerView.OnScrollListener onScrollListener;

    private ProgressDialog progressDialog;

    /**
     * The marker is added to the incoming batch so that it lands after the new items at the end of
     * the list. An equal marker still in the adapter's list is removed first, so repeated loads
     * keep only one.
     */
    private void appendNoMoreItem(List<NewsItem> newsItems) {
        List<NewsItem> items = adapter.getItems();

        NewsItem footerItem = createNoMoreItem();
        if (items.contains(footerItem)) {
            items.remove(footerItem);
        }

        newsItems.add(footerItem);
    }

    public static SpecialNewsFragment newInstance(NewsItem item) {
        SpecialNewsFragment fragment = new SpecialNewsFragment();
        fragment.newsItem = item;
        return fragment;
    }

    // Builds the "no more" item shown at the end of the list
    private NewsItem createNoMoreItem() {
        NewsItem endItem = NewsItem.create();
        endItem.url = "no-id-";
        // getString cannot be used while the fragment is not attached, so the title then falls
        // back to "-  -"; when attached, it wraps the no_more string as "- text -".
        endItem.title = String.format("- %s -", isAdded() ? getString(R.string.no_more) : "");
        return endItem;
    }


    /**
     * Must be called before initRecyclerView runs, since that is when the stored listener is
     * registered.
     */
    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    public void showNews(List<NewsItem> newsItems) {
        adapter.clearIfPlaceholder();

        // Copied because the presenter may pass Collections.emptyList(), which cannot take the
        // appended marker.
        List<NewsItem> results = new ArrayList<>(newsItems);

        appendNoMoreItem(results);
        adapter.addItems(results);

        reportExposure();

        DialogUtils.dismiss(progressDialog);
    }

    @Override
    protected NewsListAdapter createAdapter() {
        NewsListAdapter newsAdapter = new SpecialNewsAdapter();
        newsAdapter.setCompactMode(false);
        return newsAdapter;
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();

        this.specialNewsPresenter = new SpecialNewsPresenter();
        this.specialNewsPresenter.attach(getActivity(), this);
        setNewsSource("topic");

        progressDialog = new ProgressDialog(getActivity());
        DialogUtils.setupDialog(progressDialog);
    }

    @Override
    protected void reportDataRequest() {
        adapter.clearItems();
        if (newsItem != null) {
            adapter.addItemFirst(newsItem);
            newsItem.setNewsSource("topic");
        }
        startRefresh();

        if (newsItem != null) {
            specialNewsPresenter.loadSpecialNews(newsItem);
        }
    }

    @Override
    protected void openSpecialItem(NewsItem newsItem) {

    }
}
