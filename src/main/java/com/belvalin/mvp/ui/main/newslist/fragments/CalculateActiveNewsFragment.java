/*
 * Adds scroll-driven video autoplay and audio-comment updates to NewsListFragment.
 * initRecyclerView builds an AutoPlayHelper over the list's linear layout manager and feeds it
 * scroll and idle events while isAutoPlayActive holds. After each completed refresh, audio is
 * reset and playFirstTask is re-armed to click the second attached child 500 ms later, if that
 * child is a comment image row. ModeConfig events for this category update a row's audio state and
 * pass the posted reply to the presenter.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.comment.event.FlaggedItem;
import com.brivotec.comment.event.ModeConfig;
import com.belvalin.BelvaLinSdk;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.image.CommentImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.ItemClickListener;
import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.main.newslist.video.VideoItemProvider;
import com.belvalin.mvp.ui.main.newslist.comment.AudioCommentHandler;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.videolibrary.autoplay.core.AutoPlayHelper;
import com.videolibrary.autoplay.visibility.ScrollVisibilityHelper;

import de.greenrobot.event.EventBus;

public class CalculateActiveNewsFragment extends NewsListFragment {

    /**
     * Mirrors onHiddenChanged. isAutoPlayActive and playFirstTask read it.
     */
    protected boolean hidden = false;

    /**
     * Created in initRecyclerView and cleared in onDestroyView, so it is null outside the view's
     * lifetime.
     */
    protected AutoPlayHelper autoPlayHelper;

    protected AutoPlayHelper getAutoPlayHelper() {
        return autoPlayHelper;
    }

    /**
     * Given to the adapter only when the language manager reports enabled. It posts
     * CommentStateEvent(2) before opening the immersive activity, so the base onPause leaves video
     * players running.
     */
    @Deprecated
    ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onItemClick(NewsItem item, int position) {
            EventBus.getDefault().post(new CommentStateEvent(2));
            ImmerseVideoActivity.start(getActivity(), item, false, false);
        }
    };

    protected boolean isAutoPlayEnabled() {
        return false;
    }


    @Override
    protected NewsListAdapter createAdapter() {
        NewsListAdapter adapter = super.createAdapter();
        adapter.setVideoCallback(LanguageManager.getInstance().isEnabled(BelvaLinSdk.getContext()) ? clickListener : null);
        return adapter;
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        // The cast needs createLayoutManager to return a LinearLayoutManager; any other type
        // throws ClassCastException.
        autoPlayHelper = new AutoPlayHelper(
                new VideoItemProvider(recyclerView),
                new ScrollVisibilityHelper((LinearLayoutManager) layoutManager, recyclerView));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Stored so that onScrolled can pass the latest state to the helper.
                scrollState = newState;
                logEvent("onScrollStateChanged");
                if (isAutoPlayActive() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // An empty list skips idle handling.
                    if (adapter.getCount() > 0) {
                        autoPlayHelper.handleScrollIdle();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                logEvent("onScrolled");
                if (isAutoPlayActive()) {
                    autoPlayHelper.handleScroll(scrollState);
                }
            }
        });
    }

    protected void logEvent(String s) {

    }

    /**
     * Last state seen by onScrollStateChanged. It starts at 0, the value of SCROLL_STATE_IDLE.
     */
    private int scrollState;

    protected boolean isAutoPlayActive() {
        // Autoplay runs only when the helper exists, BackgroundKeeper.inForeground is true, and
        // the fragment is neither hidden nor invisible.
        return autoPlayHelper != null
                && BackgroundKeeper.inForeground
                && !hidden && getUserVisibleHint();
    }

    protected void cancelPlayFirstTask() {
        // Removes a pending first-play run, so back-to-back refreshes leave at most one queued.
        uiHandler.removeCallbacks(playFirstTask);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so isAutoPlayActive is already false during teardown.
        autoPlayHelper = null;
        super.onDestroyView();
    }

    protected Runnable playFirstTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Index 1 is the second attached child. A missing child or any other failure is
                // caught and printed instead of crashing.
                View view = recyclerView.getChildAt(1);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder != null && holder instanceof CommentImageViewHolder
                        && getUserVisibleHint() && !isHidden() && !hidden) {
                    logEvent("mPlayFirstOneTask");
                    CommentImageViewHolder imgViewHolder = (CommentImageViewHolder) holder;
                    imgViewHolder.onItemClick(imgViewHolder.itemView, imgViewHolder.getPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onEventMainThread(FlaggedItem e) {

    }

    public void onEventMainThread(ModeConfig config) {
        String bindingKey = config.host.extras.getString("category");
        // Handled when the host has no category extra, or when it matches category ignoring case.
        // Otherwise the event is only logged.
        if (TextUtils.isEmpty(bindingKey) || bindingKey.equalsIgnoreCase(category)) {
            NewsItem item = NewsItem.create();
            item.url = config.host.ownerId;
            item.contentType = config.host.topicId;
            int position = adapterHelper.indexOf(item);
            CommentImageViewHolder holder = AudioCommentHandler.findCommentHolder(recyclerView, position);
            // Only mode 2 with the row's holder on screen updates the audio state and notifies the
            // presenter. fileAdded is true when the reply has content.
            if (holder != null && config.mode == 2) {
                boolean fileAdded = config.host.getReply().getContent() != null;
                holder.updateAudioState(config.host.getReply(), fileAdded);
                presenter.onPostAudioCommentSuccess(position, config.host.getReply());
            }
        } else {
            Log.e("", "### PostNewAudioEvent category 不一致 !!! return ");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored after super handles the change, for isAutoPlayActive and playFirstTask.
        this.hidden = hidden;

        logEvent("onHiddenChanged");
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        //cancel the playing !
        AudioPlayer.getInstance().reset();
        // Replaces any pending first-play with a single run 500 ms after this refresh.
        cancelPlayFirstTask();
        uiHandler.postDelayed(playFirstTask, 500);
    }
}
