/*
 * Extends the auto-play news list with a gif switch layout, which is inflated from a ViewStub and
 * shown or hidden by position, events and resume. 100 ms after a refresh completes, the video
 * holder in the second attached row is asked to refresh its detail. 100 ms after a refresh
 * finishes, auto-play starts. Pausing, destroying the view or becoming hidden flushes
 * VideoAnimationQueue. Becoming hidden also drops the delayed runnables posted on uiHandler.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.design.widget.GifAutoPlayLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.player2.VideoViewHolder;
import com.belvalin.common.events.GifStateEvent;
import com.belvalin.mvp.ui.main.newslist.utils.VideoAnimationQueue;
import com.belvalin.R;

public class GifNewsFragment extends AutoPlayNewsListFragment {

    /**
     * True only when the adapter is null or holds at least one item, the activity is attached and
     * not finishing, and VideoViewHolder.canAutoPlay() returns true. A null adapter does not block
     * this check.
     */
    private boolean isAutoPlayAllowed() {
        return !((!(adapter == null || adapter.getItemCount() >= 1)) || (getActivity() == null || getActivity().isFinishing())) && VideoViewHolder.canAutoPlay();
    }

    @Override
    protected NewsListAdapter createAdapter() {
        return new NewsListAdapter();
    }

    private void refreshCurrentVideo() {
        if (!isAutoPlayAllowed())
            return;
        try {
            // Index 1 is the second child currently attached to the RecyclerView, not adapter
            // position 1, so which item it is depends on the scroll position. Any failure in this
            // lookup is caught and printed.
            View currentView = recyclerView.getChildAt(1);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(currentView);
            // The instanceof test alone already rejects a null holder.
            if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
                ((VideoViewHolder) viewHolder).refreshDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAutoPlay() {
        try {
            getAutoPlayHelper().setMode(2);
            getAutoPlayHelper().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ViewStub switchStub;
    private GifAutoPlayLayout gifAutoPlayLayout;

    /**
     * gifAutoPlayLayout is used without a null check, so this must not run before
     * initRecyclerView.
     */
    @Override
    public void removeItem(int p) {
        // Position 0 hides the gif layout and the go-to-top button. Any other position shows the
        // button and calls show() on the layout.
        if (p == 0) {
            gifAutoPlayLayout.setVisibility(View.GONE);
            gotoTopButton.hide();
        } else {
            gotoTopButton.show();
            gifAutoPlayLayout.show();
        }
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        switchStub = (ViewStub) view.findViewById(R.id.switch_layout);
        // A ViewStub can be inflated only once. The returned layout is the only reference kept for
        // later show and hide calls.
        gifAutoPlayLayout = (GifAutoPlayLayout) switchStub.inflate();
    }

    @Override
    protected boolean isRecCategory() {
        // Treats the page as a recommendation category exactly when auto-play is allowed.
        return isAutoPlayAllowed();
    }

    @Override
    public void onDestroyView() {
        VideoAnimationQueue.flushPending();
        super.onDestroyView();
    }

    public void onEvent(String s) {
        // Any String event refreshes the current video unless the list is empty, the activity is
        // finishing, or VideoAnimationQueue still holds pending work.
        if (adapter.getItemCount() < 1) return;
        if (getActivity().isFinishing()) return;
        if (VideoAnimationQueue.hasPending()) return;
        refreshCurrentVideo();
    }

    public void onEventMainThread(GifStateEvent event) {
        // Only state 0 is handled, and it hides the layout. Every other state leaves the layout as
        // it is.
        if (event.state == 0) {
            if (gifAutoPlayLayout != null) {
                gifAutoPlayLayout.hide();
            }
        }
    }

    @Override
    public void onPause() {
        VideoAnimationQueue.flushPending();
        super.onPause();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCurrentVideo();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers resumes before initRecyclerView has set the layout. The show runs
        // 500 ms later.
        if (gifAutoPlayLayout != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gifAutoPlayLayout.show();
                }
            }, 500);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The queue is flushed only when the page becomes hidden and something is pending. A null
        // adapter skips the flush.
        if (adapter != null && !isVisibleToUser && VideoAnimationQueue.hasPending()) {
            VideoAnimationQueue.flushPending();
        }
        if (!isVisibleToUser) {
            // Passing null removes every pending callback and message on uiHandler. This includes
            // the delayed video refresh, auto-play start and layout show queued by this class.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        // Auto-play starts 100 ms after the inherited finish handling. Any exception from the
        // helper is caught in startAutoPlay.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoPlay();
            }
        }, 100);
    }
}
