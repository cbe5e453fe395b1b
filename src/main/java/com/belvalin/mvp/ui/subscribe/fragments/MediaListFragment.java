/*
 * Shows a media list in a load-more recycler view. When its view is created, it builds two
 * presenters attached to this fragment and asks for the first batch with an empty argument. Each
 * loaded batch is appended to the adapter. Both presenters are detached when the view is
 * destroyed.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belvalin.R;
import com.belvalin.mvp.ui.subscribe.adapters.MediaListAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.MediaListView;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.brivotec.utils.CollectionUtils;

import java.util.List;

public class MediaListFragment extends Fragment implements SubscribeView, MediaListView {

    XRecyclerView recyclerView;

    ProgressBar progressBar;

    SubscribePresenter subscribePresenter;
    MediaListPresenter mediaListPresenter;

    MediaListAdapter adapter = new MediaListAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_, container, false);

        recyclerView = (XRecyclerView) view.findViewById(R.id.hi);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // Pull-to-refresh is off, so new data arrives only through MediaLoadingListener's
        // load-more path.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(new MediaLoadingListener(this));

        recyclerView.setAdapter(adapter);

        // Clicks on items go to MediaClickListener, which receives this fragment.
        adapter.setOnMediaClickListener(new MediaClickListener(this));

        subscribePresenter = new SubscribePresenter();
        subscribePresenter.attach(getContext(), this);
        mediaListPresenter = new MediaListPresenter();
        mediaListPresenter.attach(getContext(), this);
        // The empty string is the argument for the first request.
        mediaListPresenter.fetchMediaList("");

        progressBar = (ProgressBar) view.findViewById(R.id.lu);

        return view;
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onMediaListLoaded(List data) {
        // The spinner is hidden on every result, even an empty one.
        progressBar.setVisibility(View.GONE);
        if (!CollectionUtils.isEmpty(data)) {
            // Appends rather than replaces; a null or empty batch leaves the list unchanged.
            adapter.addItems(data);
        }
        // Both calls are made, so whichever indicator is running gets stopped.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onLoadFailed(String message, boolean isAllMediaLoadFailed) {

    }

    @Override
    public void onDestroyView() {
        // Detaches both presenters attached in onCreateView, before the base view teardown runs.
        subscribePresenter.detach();
        mediaListPresenter.detach();
        super.onDestroyView();
    }

}
