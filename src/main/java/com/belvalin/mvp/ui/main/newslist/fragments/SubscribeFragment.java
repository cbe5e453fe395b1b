/*
 * Shows the user's subscribed media in a pull-to-refresh list, first filling it from the
 * presenter's cache and then from fetched pages that come back through onMediaLoaded. The fields
 * page, isRefresh and isLoading carry state between the fetch calls and that callback. A refresh
 * restarts at page 1, replaces the list and rewrites the cache, while loading more appends the
 * next page. EventBus events can also trigger a refresh or add and remove single items. Changes in
 * user visibility turn the host activity's loading indicator on or off after a short delay.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belvalin.R;
import com.belvalin.adapter.media.MediaAdapter;
import com.belvalin.beans.NewsMedia;
import com.belvalin.events.MediaEvent;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.widgets.LoadingImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragment extends Fragment implements SubscribeView {

  Handler handler = new Handler(Looper.getMainLooper());
  public XRecyclerView recyclerView;
  public MediaAdapter adapter;
  private MediaListPresenter presenter;
  private View rootView;
  public View emptyView;

  /**
   * Set only when onLoadMoreRequest starts a refresh, and cleared by onMediaLoaded or
   * onDataCleared; while true, further pull-down refreshes are ignored.
   */
  private boolean isLoading;
  /**
   * Tells onMediaLoaded whether to clear the list before adding results and whether to rewrite the
   * cache afterwards.
   */
  private boolean isRefresh;
  /**
   * Next page to request: it starts at 1, is reset to 1 by refresh, and goes up by one only when a
   * non-empty list arrives.
   */
  private int page = 1;
  private LoadingImageView loadingView;

  public static SubscribeFragment newInstance() {
    SubscribeFragment fragment = new SubscribeFragment();
    return fragment;
  }

  /**
   * Only acts when the host is a MainActivity, and closes any open popup before changing the
   * loading state.
   */
  private void setHostLoading(boolean loading) {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof MainActivity) {
      MainActivity host = (MainActivity) activity;
      if (host.isPopupShowing()) {
        host.showPopup(false);
      }
      host.setLoading(loading);
    }
  }

  private void initViews() {
    loadingView = (LoadingImageView) rootView.findViewById(R.id.h7);
    loadingView.setImageResource(R.drawable.a6);

    recyclerView = (XRecyclerView) rootView.findViewById(R.id.hi);
    recyclerView.setBackgroundResource(R.color.b6);
    recyclerView.setVisibility(View.VISIBLE);
    recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setPullRefreshEnabled(true);
    recyclerView.setHasFixedSize(true);
    recyclerView.setDragRate(1.2f);
    recyclerView.setRefreshProgressStyle(22);
    recyclerView.setLoadingMoreProgressStyle(0);
    recyclerView.addItemDecoration(new SubscribeItemDecoration(this,
        ScreenUtils.dpToPx(getActivity(), 10.0f)));
    // Pulling down goes through onLoadMoreRequest's guard and then into refresh, while reaching
    // the end of the list calls loadMore for the next page.
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        onLoadMoreRequest();
      }

      @Override
      public void onLoadMore() {
        loadMore();
      }
    });
    initAdapter();

    emptyView = rootView.findViewById(R.id.qs);
    emptyView.setVisibility(View.GONE);

    // Must come after the adapter and emptyView are set, because checkData uses both; it also
    // needs the presenter, which onCreateView creates before this method runs.
    loadCache();
  }

  /**
   * Returns false and fills the list with six placeholder items when the adapter is empty, so the
   * list has rows while the cache is read.
   */
  private boolean checkData() {
    boolean success = true;
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    recyclerView.getArrowRefreshHeader().refreshComplete();
    if (adapter != null && adapter.getItems().size() <= 0) {
      fillPlaceholderMedia();
      success = false;
    }
    return success;
  }

  private void fillPlaceholderMedia() {
    List<NewsMedia> mediaList = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      mediaList.add(NewsMedia.createPlaceholder());
    }
    adapter.addMediaList(mediaList);
  }

  private void initPresenter() {
    presenter = new MediaListPresenter();
    presenter.attach(getActivity(), this);
  }

  //先清除掉空白item
  private void removeAddItem() {
    int addItem = -1;
    for (int i = 0; i < adapter.getItems().size(); i++) {
      if (((NewsMedia) adapter.getItems().get(i)).viewType == 4) {
        addItem = i;
      }
    }

    if (addItem != -1) {
      adapter.getItems().remove(addItem);
      adapter.notifyDataChanged();
    }
  }

  //添加空白item
  private void addAddItem() {
    NewsMedia addItem = new NewsMedia();
    addItem.viewType = 4;
    adapter.getItems().add(addItem);
    adapter.notifyDataChanged();
  }

  private void updateEmptyState() {
    if (adapter.getItems().size() > 0) {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onMediaLoaded(List mediaList) {

    recyclerView.refreshComplete();
    hideLoading();
    isLoading = false;

    if (adapter.hasFooter()) {
      adapter.removeFooter();
    }
    recyclerView.loadMoreComplete();
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    if (page == 1 && mediaList == null && adapter.getItems().size() <= 0) {
      showEmpty();
    } else if (mediaList != null && mediaList.size() > 0) {

      if (isRefresh) {
        recyclerView.setLoadingMoreSatus(true);
        adapter.removeFooter();
        adapter.getItems().clear();
      }
      adapter.addMediaList(mediaList);
      page++;
      if (isRefresh) {
        presenter.clearMediaList();
        presenter.saveAllMediaList(adapter.getItems());
      }
    } else {
      addAddItem();
      recyclerView.setLoadingMoreEnabled(false);
    }
  }

  // 先将缓存加入到列表中
  protected void loadCache() {
    checkData();
    // MediaCacheCallback gets the cached list from the presenter; the placeholders added by
    // checkData fill the list until it arrives.
    presenter.getAllMediaList(new MediaCacheCallback(this));
  }

  protected void initAdapter() {
    adapter = new MediaAdapter();
    adapter.setListener(new MediaClickListener(this));
    recyclerView.setAdapter(adapter);
  }

  protected void loadMore() {
    isRefresh = false;
    presenter.fetchSubscribedMediaList(page);
  }

  public void refresh() {
    isRefresh = true;
    page = 1;
    presenter.fetchSubscribedMediaList(page);
    removeAddItem();
  }

  public void onLoadMoreRequest() {
    // A refresh is skipped while one is still running or while the empty view is visible.
    if (!isLoading && emptyView.getVisibility() != View.VISIBLE) {
      recyclerView.getArrowRefreshHeader().refreshComplete();
      isLoading = true;
      refresh();
    }
  }

  public void showEmpty() {
    recyclerView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.VISIBLE);
  }

  public void showLoading() {
    if (loadingView != null) {
      loadingView.startLoading();
    }
  }

  public void hideLoading() {
    if (loadingView != null) {
      loadingView.hideLoading();
    }
  }

  /**
   * Empties both the list and the presenter's cache, then shows the empty view and allows
   * refreshing again.
   */
  @Override
  public void onDataCleared() {
    hideLoading();
    recyclerView.refreshComplete();
    recyclerView.loadMoreComplete();
    adapter.getItems().clear();
    presenter.clearMediaList();
    showEmpty();
    isLoading = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.f8, container, false);
    initPresenter();
    initViews();
    // Paired with the unregister call in onDestroyView, so events reach the fragment only while
    // its views exist.
    EventBus.getDefault().register(this);

    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Drops any pending setHostLoading call posted by setUserVisibleHint.
    handler.removeCallbacksAndMessages(null);
  }

  @Override public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    presenter.detach();
    super.onDestroyView();
  }

  /**
   * Type 1 refreshes without checking isLoading, type 2 adds and type 3 removes one item, and
   * types 2 and 3 do nothing when media is null; any other type is ignored.
   */
  public void onEventMainThread(MediaEvent event) {
    switch (event.type) {
      case 1:
        refresh();
        break;
      case 2:
        if (event.media != null) {
          adapter.addMedia(event.media);
          updateEmptyState();
        }
        break;
      case 3:
        if (event.media != null) {
          adapter.removeMedia(event.media);
          updateEmptyState();
        }
        break;
    }
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override
  public void setUserVisibleHint(final boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Waits 300 ms when the fragment becomes visible and 1 ms when it is hidden; setHostLoading
    // checks the activity only when the call runs.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        setHostLoading(isVisibleToUser);
      }
    }, isVisibleToUser ? 300 : 1);
  }
}
