/*
 * Lists the media the user follows and pages through them with MediaListPresenter. On view
 * creation it shows the stored list, if it is non-empty, then fetches page 1 from the network.
 * Results arrive through showMediaList or showEmpty. A refresh replaces the rows and rewrites the
 * stored list, while load-more appends. Subscribe toggles in rows go to SubscribePresenter.
 * EventBus events from registration until onDestroyView either reload the list or patch single
 * rows.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.beans.NewsMedia;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.adapters.MediaListAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.MediaListView;
import com.belvalin.R;
import com.belvalin.click.ClickThrottle;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.simple.database.callback.ResultCallback2;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SubscribedMediasFragment extends BaseFragment implements MediaListView {
    public XRecyclerView recyclerView;

    public View noDataLayout;
    public MediaListAdapter mediaAdapter;
    protected ImageView noSubscribeIcon;
    protected TextView noMediaText;
    private MediaListPresenter mediaPresenter;
    private LoadingImageView loadingView;

    /**
     * True for a page-1 fetch and false for load-more. showMediaList reads it to choose between
     * replacing and appending rows and to decide whether to save the list.
     */
    private boolean refreshing;
    /**
     * Set by autoRefreshIfNeeded to block repeats, and cleared when showMediaList or showEmpty
     * delivers a result. loadMoreMedia does not touch it.
     */
    private boolean loadingMore;

    /**
     * The next page to request. It is reset to 1 by each refresh and advanced by one for each
     * non-empty result, so after page 1 arrives, load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * No code here posts to this handler. Its queue is cleared in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SubscribePresenter subscribePresenter;

    @Override
    public void showEmpty() {
        hideLoading();
        recyclerView.setRefreshing(false);
        recyclerView.loadMoreComplete();
        mediaAdapter.clearItems();
        // The stored list is cleared too, so the next cached load finds nothing to show first.
        mediaPresenter.clearMediaList();
        showNoData();
        loadingMore = false;
    }

    View.OnClickListener addSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AddSourceActivity.class);
            startActivity(intent);
        }
    };

    public SubscribedMediasFragment() {
        // Created with the fragment. It is attached in initViews without a view, so subscribe
        // results are not shown here.
        subscribePresenter = new SubscribePresenter();
    }

    private void openMediaDetail(NewsMedia media) {
        // Taps that ClickThrottle reports as too fast are dropped before any logging.
        if (ClickThrottle.isFastClick())
            return;
        Analytics.logOpenMediaDetail("following");
        Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
        intent.putExtra("subscribe_bean", media);
        startActivity(intent);
    }

    private void onMediaUpdated(CelebrateEvent event) {
        if (mediaAdapter == null || mediaAdapter.getItemCount() <= 0)
            return;
        for (int i = 0; i < mediaAdapter.getItemCount(); i++) {
            NewsMedia media = (NewsMedia) mediaAdapter.getItem(i);
            // Only the first row whose id matches, ignoring case, is updated and redrawn. An id
            // with no matching row changes nothing.
            if (media.id.equalsIgnoreCase(event.mediaId)) {
                media.subscribed = event.subscribed;
                mediaAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private void reloadOnEvent(String listName) {
        // An empty or null value skips the reload. Otherwise the rows are cleared and the
        // cached-then-network load runs again.
        if (TextUtils.isEmpty(listName))
            return;
        applyLanguage();
        mediaAdapter.clearItems();
        loadMediaList();
    }

    public static SubscribedMediasFragment newInstance() {
        SubscribedMediasFragment fragment = new SubscribedMediasFragment();
        return fragment;
    }

    private boolean showLoadingState() {
        noDataLayout.setVisibility(View.GONE);
        // Always returns true, and loadMediaList ignores the result.
        recyclerView.setVisibility(View.VISIBLE);
        showLoading();
        return true;
    }

    private void updateEmptyState() {
        // Chooses between the list and the no-data layout by the current row count. It runs after
        // rows are inserted or removed by events.
        if (mediaAdapter.getItems().size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_origin_layout;
    }

    @Override
    public void showMediaList(List<NewsMedia> mediaList) {
        recyclerView.setRefreshing(false);
        hideLoading();
        loadingMore = false;
        // Placeholder rows are dropped before any branch, including the no-data one.
        if (mediaAdapter.hasPlaceholder()) {
            mediaAdapter.clearItems();
        }
        recyclerView.loadMoreComplete();
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // No-data is shown only for a null list on page 1 with no rows. A non-empty list is added.
        // Anything else, such as an empty list or a null later page, disables load-more and keeps
        // the current rows.
        if ((pageIndex == 1 && mediaList == null && mediaAdapter.getItems().size() <= 0)) {
            showNoData();
        } else if (mediaList != null && mediaList.size() > 0) {
            if (refreshing) {
                // Re-enables load-more, which an earlier last page may have turned off, and
                // replaces the old rows.
                recyclerView.setLoadMoreEnabled(true);
                mediaAdapter.clearItems();
            }
            mediaAdapter.addItems(mediaList);
            pageIndex++;
            if (refreshing) {
                // Only a refresh rewrites the stored list, so the stored list holds the rows
                // returned by the latest page-1 fetch.
                mediaPresenter.clearMediaList();
                mediaPresenter.saveAllMediaList(mediaAdapter.getItems());
            }
        } else {
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    /**
     * 初始化所有UI控件
     */
    @Override
    protected void initViews() {
        mediaPresenter = new MediaListPresenter();
        mediaPresenter.attach(getActivity(), this);
        subscribePresenter.attach(getActivity(), null);
        //注册EventBus
        EventBus.getDefault().register(this);

        loadingView = (LoadingImageView) findChildView(R.id.news_loading_imgview);
        loadingView.setImageResource(R.drawable.belvalin_loading);

        recyclerView = (XRecyclerView) findChildView(R.id.news_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnRefreshListener(new com.aspsine.irecyclerview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMediaList();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreMedia();
            }
        });
        recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        recyclerView.setLoadMoreFooterView(new DefaultFooterView(getActivity()));

        initAdapter();

        noDataLayout = findChildView(R.id.no_data_layout);
        noDataLayout.setVisibility(View.GONE);

        noSubscribeIcon = (ImageView) findChildView(R.id.no_subscribe_iv);
        noSubscribeIcon.setOnClickListener(addSourceClickListener);
        noMediaText = (TextView) findChildView(R.id.no_media_tv);

        // Runs last, after every view it touches has been found and the adapter is set.
        loadMediaList();
    }

    protected void loadMediaList() {
        showLoadingState();
        mediaPresenter.getAllMediaList(new ResultCallback2<List<NewsMedia>>() {
            @Override
            public void onResult(List<NewsMedia> mediaList) {
                if (null != mediaList && mediaList.size() > 0) {
                    showMediaList(mediaList);
                }
                // The network refresh runs whether or not the stored list had rows. Because
                // refreshing is true, its result replaces the cached rows.
                refreshMediaList();
            }
        });
    }

    protected void initAdapter() {
        mediaAdapter = new MediaListAdapter();
        mediaAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onClick(Object baseBean, int position) {
                onMediaClicked((NewsMedia) baseBean, position);
            }

            public void onMediaClicked(NewsMedia media, int position) {
                openMediaDetail(media);
            }

        });

        mediaAdapter.setListener(new MediaListAdapter.MediaCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                if (checked) {
                    // The row's media id is subscribed or unsubscribed according to the new check
                    // state, with no callback.
                    subscribePresenter.subscribe(((NewsMedia) mediaAdapter.getItem(position)).id, null);
                } else {
                    subscribePresenter.unSubscribe(((NewsMedia) mediaAdapter.getItem(position)).id, null);
                }
            }
        });

        recyclerView.setAdapter(mediaAdapter);
    }


    protected void loadMoreMedia() {
        // Clearing the flag makes the result append to the rows without rewriting the stored list.
        refreshing = false;
        mediaPresenter.fetchSubscribedMediaList(pageIndex);
    }

    public void refreshMediaList() {
        refreshing = true;
        pageIndex = 1;
        mediaPresenter.fetchSubscribedMediaList(pageIndex);
    }

    public void autoRefreshIfNeeded() {
        // Skipped while the no-data layout is visible or while an earlier auto refresh has not yet
        // delivered a result.
        if (!loadingMore && noDataLayout.getVisibility() != View.VISIBLE) {
            loadingMore = true;
            refreshMediaList();
        }
    }

    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noMediaText.setText(R.string.no_follow_yet);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideWithFade(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        // The presenter is detached after unregistering from EventBus, so no event handler reaches
        // it afterwards.
        mediaPresenter.detach();
        super.onDestroyView();
    }

    public void onEventMainThread(ContentEvent event) {
        // Only type 1 reloads the list.
        if (event.type != 1)
            return;
        // The event's language value is the key passed on. reloadOnEvent ignores it when it is
        // empty.
        reloadOnEvent(event.language);
    }

    public void onEventMainThread(CelebrateEvent event) {
        // Type 1 updates one row in place, 2 inserts at the top and 3 removes. A null media and
        // any other type are ignored.
        switch (event.type) {
            case 1:
                onMediaUpdated(event);
                return;
            case 2:
                if (event.media == null)
                    return;
                mediaAdapter.addItemFirst(event.media);
                break;
            case 3:
                if (event.media == null)
                    return;
                mediaAdapter.removeItem(event.media);
                break;
            default:
                return;
        }
        // Only inserts and removals reach this check. Updates and ignored events return before it.
        updateEmptyState();
    }
}
