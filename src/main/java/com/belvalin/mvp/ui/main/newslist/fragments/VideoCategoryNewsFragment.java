/*
 * Turns a news list into a video list and, for the bottom video tab only, enables auto-play and
 * fills video sources into the adapter's items whenever more items load or the empty view shows.
 * News fetched by other lists arrives as a FetchedNewsEvent, is merged into the presenter at the
 * head or tail on uiHandler, and then gets video sources before the adapter refreshes.
 * loadVideoSource acts only when presenter is the VideoPresenter that initData installs.
 * NewsListEvent handling runs the parent's handling first, then adds neighbour preloading or video
 * callback attachment.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.util.Log;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.FetchedNewsEvent;
import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.mvp.ui.main.newslist.presenter2.VideoPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.PreloadedNews;

public class VideoCategoryNewsFragment extends AutoPlayNewsListFragment {

    /**
     * Set only through newInstance and false otherwise; it is also handed to the presenter in
     * initData, so the presenter and the fragment agree on which tab they serve.
     */
    protected boolean videoBottomTab = false;

    public static VideoCategoryNewsFragment newInstance(boolean isFromHomeBottomTab) {
        VideoCategoryNewsFragment fragment = new VideoCategoryNewsFragment();
        fragment.videoBottomTab = isFromHomeBottomTab;
        return fragment;
    }

    @Override
    public void showLoadingMore() {
        super.showLoadingMore();
        // Bottom-tab refills always pass autoPlay true, unlike handleFetchedNews, which follows
        // isAutoPlayEnabled.
        if (videoBottomTab) {
            loadVideoSource(true);
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        if (videoBottomTab) {
            loadVideoSource(true);
        }
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        return videoBottomTab;
    }

    /**
     * The merge, the source fill and the refresh run together in one posted task, so the adapter
     * is refreshed only after the new items already carry their video sources.
     */
    protected void handleFetchedNews(final FetchedNewsEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // append adds the fetched list after the existing items; otherwise it goes in
                // front of them.
                if (event.append) {
                    presenter.appendNews(event.newsList);
                } else {
                    presenter.addNewsToHead(event.newsList);
                }

                loadVideoSource(isAutoPlayEnabled());
                adapter.refreshItems();
            }
        });
    }

    protected void loadVideoSource(boolean autoPlay) {
        // Any other presenter type skips the fill with no error.
        if (presenter instanceof VideoPresenter) {
            ((VideoPresenter) presenter).fillInTabVideoSource(adapter.getItems(), autoPlay);
        }
    }

    @Override
    protected void initData() {
        presenter = new VideoPresenter();
        presenter.setIsVideoBottomTab(videoBottomTab);
    }

    @Override
    public void onEventMainThread(NewsListEvent event) {
        super.onEventMainThread(event);
        // Any exception, such as a ClassCastException from the NewsItem casts, is printed here
        // rather than thrown out of the event handler.
        try {
            int showPos = event.position;
            // Type 4 preloads both neighbours of the shown position, and the bounds keep both
            // inside the adapter. For example, showPos 3 of 10 items preloads 2 and 4, while the
            // first and last positions preload nothing.
            if (event.type == 4 && showPos > 0 && showPos < adapter.getItemCount() - 1) {
                int prev = showPos - 1;
                int next = showPos + 1;
                Log.e("", "### preload ( " + prev + ", " + next + ")");
                VideoPreloader.getInstance().preload((NewsItem) adapter.getItem(prev));
                VideoPreloader.getInstance().preload((NewsItem) adapter.getItem(next));
            } else if (event.type == 5) {
                PreloadedNews.attachVideoCallbacks(recyclerView, adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty lists are dropped as well, so handleFetchedNews never merges nothing and then triggers
     * a refresh.
     */
    public void onEventMainThread(FetchedNewsEvent event) {
        // events posted by this fragment's own adapter are ignored
        if (!CollectionUtils.isEmpty(event.newsList) && adapter.hashCode() != event.adapterHash) {
            handleFetchedNews(event);
        }
    }
}
