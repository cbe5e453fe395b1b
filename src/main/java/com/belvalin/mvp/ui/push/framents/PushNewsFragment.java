/*
 * A news list fragment that shows only the news handed to it through setPendingNews, with refresh,
 * load-more, the footer and the placeholders all turned off. The pending items are added once, on
 * the first onResume, so setPendingNews must be called before the fragment first resumes; items
 * set later are not shown. When a push id has been set, each item's extras carry that id together
 * with the label PushUtils gives for it.
 */
package com.belvalin.mvp.ui.push.framents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.push.PushUtils;

import java.util.List;

public class PushNewsFragment extends NewsListFragment {

    private boolean hasLoaded = false;
    private String pushId = "";
    private List<NewsItem> pendingNews;

    @Override
    protected void showPlaceHolders() {
    }

    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(false);
    }

    @Override
    protected void putItemExtras(Bundle extras, NewsItem item) {
        super.putItemExtras(extras, item);
        if (!TextUtils.isEmpty(pushId)) {
            extras.putString("push_id", pushId);
            extras.putString("push_sdk", PushUtils.getLabelOverride(pushId));
        }
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPendingNews(List<NewsItem> newsItems) {
        pendingNews = newsItems;
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        adapter.setFooterEnabled(false);
    }

    @Override
    public void onLoadMore() {
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoaded) {
            hasLoaded = true;
            if (pendingNews != null && adapter != null) {
                adapter.addItems(pendingNews);
            }
        }
    }
}
