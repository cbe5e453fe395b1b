/*
 * Base fragment that inflates a layout, wires a SwipeRefreshLayout for pull-to-refresh and an
 * EndlessRecyclerView for paging, then installs the adapter a subclass creates. onCreateView runs
 * a fixed order: onPreInit, initRefreshLayout, initRecyclerView, initAdapter, onPostInit.
 * initAdapter relies on rootView and recyclerView already being set by the steps before it. The
 * swipe gesture and the load-more footer each forward to an overridable hook, and finishLoading
 * ends both indicators together. A main-looper handler is shared with subclasses and cleared when
 * the view is destroyed.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.R;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.simple.mvp.view.LoadDataView;

public abstract class RefreshFragment<A extends BaseListAdapter, D> extends Fragment implements LoadDataView<D> {

    protected A adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Runs posted work on the main thread. Subclasses post through it, and onDestroyView drops
     * everything still pending so nothing runs against a destroyed view.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    protected EndlessRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Null means the stub has not yet been attached for the current view. onDestroyView resets it
     * so a recreated view attaches its own stub.
     */
    private ViewStub emptyViewStub;

    protected View rootView;

    protected int getLayoutId() {
        return R.layout.refresh_fragment_layout;
    }

    protected void initRefreshLayout(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                RefreshFragment.this.onRefresh();
            }
        });
    }

    protected void onPreInit() {

    }

    protected void initRecyclerView(View rootView) {
        recyclerView = (EndlessRecyclerView) rootView.findViewById(R.id.recycler_view);

        // A null result from createLayoutManager skips the setLayoutManager call here.
        layoutManager = createLayoutManager();
        if (null != layoutManager) {
            recyclerView.setLayoutManager(layoutManager);
        }

        // With no item animator, changes and inserts are applied without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setElevation(0f);
        }
        recyclerView.setRefreshEnabled(false); // refresh is handled by the SwipeRefreshLayout
        // Paging goes through the footer, which calls onLoadMore when the end of the list is
        // reached.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(new DefaultFooterView(getActivity()));
        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                RefreshFragment.this.onLoadMore();
            }
        });
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // The manager is built on the application context rather than the activity.
        return new FixedLinearLayoutManager(getActivity().getApplicationContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks RecyclerView to lay out 300 extra pixels beyond the visible area, so items
                // just off-screen are laid out ahead of scrolling.
                return 300;
            }
        };
    }

    protected void initAdapter() {
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // The empty-view stub is looked up and attached only once per view. A later call to initAdapter
        // swaps the adapter without attaching the stub again.
        if (null == emptyViewStub) {
            emptyViewStub = (ViewStub) rootView.findViewById(R.id.vs_empty);
            recyclerView.setEmptyView(emptyViewStub);
        }
    }

    protected abstract A createAdapter();

    protected void onPostInit() {

    }

    protected void onRefresh() {

    }

    protected void onLoadMore() {

    }

    /**
     * Stops both the load-more footer and the swipe spinner, whichever of them is running, so one
     * call ends any kind of load.
     */
    protected void finishLoading() {
        recyclerView.loadMoreComplete();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        onPreInit();

        initRefreshLayout(rootView);
        initRecyclerView(rootView);
        initAdapter();

        onPostInit();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message posted through this handler.
        handler.removeCallbacksAndMessages(null);
        emptyViewStub = null;
    }
}
