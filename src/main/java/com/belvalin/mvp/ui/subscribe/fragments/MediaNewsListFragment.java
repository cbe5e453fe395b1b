/*
 * Shows the articles of a single NewsMedia under a header row, loading them page by page through
 * SubscribeNewsPresenter instead of the parent list's refresh. Results come back through
 * showMedia, which copies media details into the shared media object, and showNewsList, which tags
 * and appends articles. The media object is the same one MediaHeaderAdapter was built with, so the
 * header sees every copy. Follow changes arrive as CelebrateEvent on the main thread; they adjust
 * the media's counts and mark every item subscribed or not. Scrolling reports through
 * MediaChangeListener whether the top rows have scrolled away.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.subscribe.SubscribeMediaHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.subscribe.adapters.MediaHeaderAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribeNewsPresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeNewsView;
import com.belvalin.R;
import com.belvalin.share.NewsTagUtils;

import java.util.List;

public class MediaNewsListFragment extends NewsListFragment implements SubscribeNewsView {

    private NewsMedia media;
    private SubscribeNewsPresenter mediaNewsPresenter;
    /**
     * True while a load-more request is outstanding. It is set in onLoadMore and cleared in
     * showNewsList, so further scrolling cannot start a second request for the same page.
     */
    private boolean fetching;
    private MediaChangeListener changeListener;

    public interface MediaChangeListener {
        void onMediaUpdated(NewsMedia media);

        void onFollowChanged(boolean follow);
    }

    public static MediaNewsListFragment newInstance(NewsMedia media, String category) {
        MediaNewsListFragment fragment = new MediaNewsListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        // Only category goes into the arguments bundle; media is set directly on the field, and
        // createAdapter and the request methods read it from there.
        fragment.media = media;
        fragment.setNewsSource("media");
        return fragment;
    }

    @Override
    protected boolean isListEmpty() {
        //Only the header item is present.
        return adapter.getItemCount() == 1;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // With refresh off, loading goes only through reportDataRequest and onLoadMore.
        recyclerView.setRefreshEnabled(false); //disable

        recyclerView.setVisibility(View.GONE);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the listener may receive the same follow flag many
                // times in a row.
                reportFollowState();
            }
        });

        noNewsTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-news tips retries the first-page request.
                reportDataRequest();
            }
        });
    }

    private void updateFollowState(CelebrateEvent event) {
        // Returns before any field of media is changed when the adapter is missing or has no rows.
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }

        media.subscribed = event.subscribed;
        if (event.subscribed) {
            // weight is raised on subscribe and lowered on unsubscribe, but never below zero. For
            // example, weight 0 stays 0 after an unsubscribe.
            media.weight++;
        } else {
            if (media.weight > 0) {
                media.weight--;
            }
        }

        // Counts are refreshed in place only when this holder is a SubscribeMediaHolder; otherwise
        // falls back to adapter.notifyItemChanged(0).
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
        if (holder instanceof SubscribeMediaHolder) {
            ((SubscribeMediaHolder) holder).updateCounts();
        } else {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void showMedia(NewsMedia media) {
        if (this.media == null || media == null) {
            return;
        }

        // Copies fields into the existing media object instead of replacing it, because
        // MediaHeaderAdapter and its header holder were built with this same object.
        this.media.description = media.description;
        this.media.articleCount = media.articleCount;
        this.media.weight = media.weight;
        this.media.category = media.category;
        this.media.subscribed = media.subscribed;

        if (changeListener != null) {
            changeListener.onMediaUpdated(this.media);
        }
    }

    public void setChangeListener(MediaChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void showNewsList(List<NewsItem> news) {
        NewsTagUtils.setFromTypeForAll(news, "media");
        // This is the parent's presenter, not mediaNewsPresenter.
        if (presenter != null && adapter.hasPlaceholder()) {
            presenter.clearPlaceHolderItems();
        }

        hideLoadingMore();
        // Clearing fetching here, for both results and empty replies, lets the next onLoadMore
        // request the following page.
        this.fetching = false;
        recyclerView.loadMoreComplete();

        if (CollectionUtils.isNotEmpty(news)) {
            setMediaInfo(news);
            adapter.addItems(news);
            // media.subscribed is unboxed here, so it must be non-null when articles arrive.
            setItemsSubscribed(media.subscribed.booleanValue());
        } else {
            // One row or fewer means only the header is present, so an empty first page shows the
            // tips; an empty later page shows only a toast.
            if (adapter.getItemCount() <= 1) {
                showNoNewsTips();
            } else {
                showNoMoreNewsToast();
            }
        }

        mainHandler.postDelayed(visibleCheckTask, 50);
    }

    public void setItemsSubscribed(final boolean subscribed) {
        final NewsListAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }

        List<NewsItem> items = adapter.getItems();
        if (items.size() > 0) {
            for (NewsItem item : items) {
                if (item != null) {
                    item.selected = subscribed;
                }
            }
        }
    }

    private void setMediaInfo(List<NewsItem> news) {
        // Tags every non-null article as coming from media and gives it this media's id, icon and
        // key, so getMedia() must be non-null for each. pinned is set exactly when the media is
        // not verified.
        for (int i = 0; i <= news.size() - 1; i++) {
            NewsItem item = news.get(i);
            if (item != null) {
                item.source = "media";
                item.setNewsSource("media");
                item.pinned = !media.verified;
                item.getMedia().id = media.id;
                item.getMedia().iconUrl = media.iconUrl;
                item.getMedia().key = media.key;
            }
        }
    }

    @Override
    protected com.belvalin.adapters.feed.NewsListAdapter createAdapter() {
        NewsListAdapter adapter = new MediaHeaderAdapter(media);
        adapter.setCompactMode(false);
        return adapter;
    }

    @Override
    protected void initData() {
        super.initData();
        mediaNewsPresenter = new SubscribeNewsPresenter();
        mediaNewsPresenter.attach(getActivity(), this);
    }

    @Override
    protected void reportDataRequest() {
        // Without network or media, the tips view is shown instead of a request. The first page is
        // requested with an empty last URL.
        if (!hasNetworkOrToast() || media == null) {
            showNoNewsTips();
            return;
        }

        showLoadingState();
        mediaNewsPresenter.fetchNewsFromSpecificMedia(media.id, "");
    }

    @Override
    public void onLoadMore() {
        if (!hasNetworkOrToast()) {
            recyclerView.loadMoreComplete();
            hideLoadingMore();
            return;
        }

        // The last item's url serves as the paging cursor for the next request.
        if (adapter.getItems().size() >= 1) {
            if (!fetching) {
                mediaNewsPresenter.fetchNewsFromSpecificMedia(media.id, adapter.getLastItem().url);
            }
            fetching = true;
        } else {
            // With no items yet, the list is made visible and load-more is ended without a
            // request.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.loadMoreComplete();
        }
    }

    private void reportFollowState() {
        if (recyclerView.getChildCount() > 0 && changeListener != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Reports true once the first visible position is 2 or more, that is, once positions 0
            // and 1 have scrolled away.
            changeListener.onFollowChanged(layoutManager.findFirstVisibleItemPosition() > 1);
        }
    }

    private boolean hasNetworkOrToast() {
        if (!ScreenUtils.isNetworkAvailable(getActivity())) { //no network
            ToastUtils.show(getActivity().getApplicationContext(), getString(R.string.no_network));
            return false;
        }
        return true;
    }

    private void showNoNewsTips() {
        loadingView.setRotationY(0);
        loadingView.setVisibility(View.GONE);
        recyclerView.loadMoreComplete();
        noNewsTipsView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void retryRefresh() {
    }

    @Override
    public void onDestroyView() {
        // Detaching before super makes later fetch callbacks return early at isAttached instead of
        // reaching the destroyed views.
        mediaNewsPresenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onEventMainThread(CelebrateEvent event) {
        // Ignores events for other media. The id match ignores case, and media.id must be
        // non-null.
        if (media == null || !media.id.equalsIgnoreCase(event.mediaId)) {
            return;
        }

        // SubscribePresenter posts type 1 for follow changes; it updates the header counts and the
        // items' selected flags.
        if (event.type == 1) {
            updateFollowState(event);
            setItemsSubscribed(event.subscribed);
        }
    }
}
