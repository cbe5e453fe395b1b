/*
 * Lazily inflated panel that lists recommended media in a three-column grid and follows the
 * checked ones in one step. show inflates the stub on first use, clears the grid and asks the
 * presenter to load. The presenter answers through showMedia, showLoading and showFollowResult.
 * The follow button hands the adapter's items to the presenter, guarded by the following flag, and
 * a successful result is passed on to the FollowListener.
 */
package com.belvalin.mvp.ui.main.subscribe.recommend;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotec.ui.widgets.TextDrawableView;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsMedia;
import com.belvalin.R;

import java.util.List;

public class RecommendMediaView implements RecommendMediaPresenter.MediaListView {

    private final ViewStub viewStub;
    private View rootView;
    private TextDrawableView emptyView;
    private RecyclerView recyclerView;
    private RecommendMediaAdapter adapter;
    private TextView followButton;
    private ProgressBar loadingView;
    private final RecommendMediaPresenter presenter = new RecommendMediaPresenter();
    private FollowListener followListener;
    /**
     * Set when a follow request starts and cleared in showFollowResult, so repeated taps send one
     * request at a time.
     */
    private boolean following = false;

    public RecommendMediaView(ViewStub viewStub) {
        this.viewStub = viewStub;
        // Attached at construction with the stub's context, before any views exist.
        presenter.attach(viewStub.getContext(), this);
    }

    private void display() {
        // A ViewStub inflates only once, so later calls reuse the same rootView and child views.
        if (viewStub != null && rootView == null) {
            rootView = viewStub.inflate();
            rootView.setBackgroundColor(Color.WHITE);
            initViews();
        }
        rootView.setVisibility(View.VISIBLE);

        // Items from an earlier showing are removed before the new load. The spinner stays visible
        // until showMedia hides it.
        adapter.clearItems();
        presenter.loadRecommendMedia();
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        emptyView = (TextDrawableView) this.rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view_follow);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        adapter = new RecommendMediaAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new RecommendMediaAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelection) {
                followButton.setEnabled(hasSelection);
            }
        });

        followButton = (TextView) this.rootView.findViewById(R.id.tv_one_key_follow);
        // Starts enabled because every fetched media comes preselected. The selection listener
        // disables it once nothing is checked.
        followButton.setEnabled(true);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (following) return;
                following = true;
                presenter.followMedia(adapter.getItems());
            }
        });


        loadingView = (ProgressBar) this.rootView.findViewById(R.id.refresh_loading);
    }

    public RecommendMediaView setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
        return this;
    }

    public void show() {
        // Does nothing while already visible, so repeated calls do not restart the load.
        if (isVisible()) return;
        display();
    }

    @Override
    public void showMedia(List<NewsMedia> mediaList) {
        adapter.clearItems();
        // Re-enables the empty view that a retry tap disabled, so a further empty result can be
        // retried again.
        emptyView.setEnabled(true);
        if (CollectionUtils.isEmpty(mediaList)) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyView.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                    presenter.loadRecommendMedia();
                }
            });
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.addItems(mediaList);
        }

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showFollowResult(boolean success) {
        loadingView.setVisibility(View.GONE);
        // Cleared on success and failure alike, so the button can be tapped again.
        following = false;
        if (success && followListener != null) {
            followListener.onFollowed();
        }
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        // False before the first show, since nothing has been inflated yet.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public interface FollowListener {
        void onFollowed();
    }
}
