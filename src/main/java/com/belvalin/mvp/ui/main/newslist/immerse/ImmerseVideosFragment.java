/*
 * Shows the immersive vertical video list. The opened item goes first, and ImmerseVideoPresenter
 * appends related videos at start and on each load-more, using the keyword from ImmerseActionEvent
 * action 1. Playback is triggered from scroll-state changes, scroll events, ImmerseActionEvent
 * advances, resume, fetched lists and the user-visible hint. Each trigger posts work to one
 * main-looper Handler, and most are skipped by isPlaybackBlocked or while a shared Mp4 or Iframe
 * player is already playing. EventBus registration and videoPlayer exist between initViews and
 * onDestroyView, which clears them and every pending handler task. Adapter position 1 is the first
 * video, since row 0 is the header.
 */
package com.belvalin.mvp.ui.main.newslist.immerse;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.comment.Comment;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.comment.event.TextHolder;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.adapter.listener.ItemAttachListener;
import com.belvalin.events.ImmerseActionEvent;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoActionEvent;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.immerse.ImmerseHolderFactory;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.main.newslist.comment.AudioCommentHandler;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;
import com.belvalin.mvp.ui.main.newslist.utils.VideoPlayHelper;
import com.belvalin.mvp.ui.main.newslist.video.VideoItemProvider;
import com.belvalin.mvp.ui.main.helper.VisibleNewsPreloader;
import com.belvalin.mvp.ui.main.updater.NewsListUpdater;
import com.belvalin.mvp.ui.newsdetail.presenter.audiocomments.AudioCommentsPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.audiocomments.AudioCommentsView;
import com.belvalin.mvp.ui.video.VideoVisibilityChecker;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.widgets.layoutmanager.CenterLayoutManager;
import com.videolibrary.autoplay.items.PlayerListener;
import com.videolibrary.autoplay.manager.VideoPlayerProvider;
import com.videolibrary.autoplay.manager.VisibilityCalculator;
import com.videolibrary.autoplay.trigger.VideoPlayerTrigger;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ImmerseVideosFragment extends BaseFragment implements RelatedVideosView,
        NewsActionDispatcher.NewsActionListener, AudioCommentsView {

    /**
     * Holders are built by ImmerseHolderFactory. The NewsActionDispatcher instances here wrap this
     * same adapter, so their removals and updates change what this list shows.
     */
    private final NewsListAdapter videoAdapter = new NewsListAdapter(new ImmerseHolderFactory());
    protected NewsActionDispatcher newsActionHelper;
    private NewsItem newsItem;
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImmerseVideoPresenter relatedPresenter = new ImmerseVideoPresenter();
    /**
     * Empty until ImmerseActionEvent action 1 sets it. It is passed as rvcontext on load-more
     * only; the first fetch in initViews always sends "".
     */
    private String keyword = "";
    private VideoPlayerProvider videoPlayer;
    /**
     * Set by the activity before the fragment is added. If it is true, playFirstIfRequested plays
     * position 1 after 800 ms, and onResume skips its visible check.
     */
    private boolean playFirstOnLoad = false;
    /**
     * True when the activity opened comments. It blocks scroll-driven playback until a TextHolder
     * event matching the item's url clears it.
     */
    private boolean suppressAutoPlay = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 100 ms after related videos arrive, after scrolling goes idle, or when the fragment
     * becomes visible. An empty adapter is skipped.
     */
    protected Runnable autoPlayCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!videoAdapter.isEmpty()) {
                playVisibleVideo();
                Analytics.getInstance().report();
            }
        }
    };
    private Runnable visibleCheckTask = new Runnable() {
        @Override
        public void run() {
            // Runs 300 ms after scheduleVisibleCheck. While the active holder is still visible, it
            // plays it again: getProgress() is its data index, and the list's row 0 is the header.
            PlayerListener playerListener = videoPlayer.getItemsProvider().getActiveItem();
            if (playerListener != null && playerListener instanceof BaseVideoViewHolder) {
                BaseVideoViewHolder holder = (BaseVideoViewHolder) playerListener;
                if (VideoVisibilityChecker.isVisible(recyclerView, holder)) {
                    playVideoAt(holder.getProgress() + 1);
                }
            }
        }
    };

    /**
     * Set by CommentStateEvent state 2. onPause reads it to keep players running, then resets it,
     * so it covers only one pause.
     */
    private boolean commentPanelOpen = false;
    private AudioCommentsPresenter detailPresenter = new AudioCommentsPresenter();

    private RecyclerView.OnChildAttachStateChangeListener exposureListener;
    /**
     * The last state from onScrollStateChanged, forwarded to videoPlayer.onScroll on each scroll
     * event.
     */
    private int scrollState;

    public static ImmerseVideosFragment newInstance(NewsItem newsItem) {
        ImmerseVideosFragment fragment = new ImmerseVideosFragment();
        fragment.newsItem = newsItem;
        return fragment;
    }

    /**
     * Only an idle list with items and no playing video asks for onScrollIdle. It is posted so
     * that it runs after the current scroll callback returns.
     */
    private void handleScrollState(int scrollState) {
        if (isPlaybackBlocked()) {
            return;
        }
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && videoAdapter.getItemCount() > 0 && !isAnyVideoPlaying()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.onScrollIdle();
                }
            });
        }
    }

    /**
     * A position with no laid-out holder, or one that is not a video holder, does nothing. Only a
     * holder with no player, or with a player in state 0, is unmuted.
     */
    private void playVideoAt(int position) {
        if (position > videoAdapter.getItemCount()) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof BaseVideoViewHolder) {
            BaseVideoViewHolder newsVideoViewHolder = (BaseVideoViewHolder) viewHolder;
            if (newsVideoViewHolder.getPlayer() == null || newsVideoViewHolder.getPlayer().getVideoState() == 0) {
                newsVideoViewHolder.unmute();
            }
        }
    }

    /**
     * Example with 6 items: lastPlayed 3 checks 4 and scrolls there; lastPlayed 4 checks 5,
     * scrolls there and, since 5 is the last index, also triggers loadMore; lastPlayed 5 gives 6
     * and does nothing.
     */
    private void advanceFrom(int lastPlayed) {
        int nextIndex = lastPlayed + 1;
        if (nextIndex < videoAdapter.getItemCount()) {
            // Visibility is measured before the smooth scroll moves anything, so only a next item
            // that is already fully visible gets played.
            checkVisibilityAt(nextIndex);
            recyclerView.smoothScrollToPosition(nextIndex);
        }
        if (nextIndex == videoAdapter.getItemCount() - 1) {
            recyclerView.loadMore();
        }

    }

    /**
     * Runs on every onScrolled event. The posted check re-tests isAnyVideoPlaying when it runs,
     * not when it was posted.
     */
    private void dispatchPlaybackCheck() {
        if (isPlaybackBlocked()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAnyVideoPlaying()) {
                    videoPlayer.onScroll(scrollState);
                }
            }
        });
    }

    private void checkVisibilityAt(final int position) {
        final RecyclerView.ViewHolder lastPlayedViewHolder = getViewHolder(position);
        if (null != lastPlayedViewHolder && lastPlayedViewHolder instanceof BaseVideoViewHolder) {
            BaseVideoViewHolder holder = ((BaseVideoViewHolder) lastPlayedViewHolder);
            holder.itemView.getHeight();
            int percentage = VisibilityCalculator.getVisibilityPercent(holder.itemView);
            // Only a fully visible holder plays, after a 300 ms delay. Anything below 100 percent
            // is logged and left alone.
            if (percentage == 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideoAt(position);
                    }
                }, 300);
            }
            Log.e("", "### percentage " + percentage + " for position : " + position);
        }
    }

    /**
     * Blocked while auto-play is suppressed, while BackgroundKeeper.inForeground is false, or
     * after onDestroyView has cleared videoPlayer.
     */
    private boolean isPlaybackBlocked() {
        return suppressAutoPlay || !BackgroundKeeper.inForeground || videoPlayer == null;
    }

    private boolean isAnyVideoPlaying() {
        // Both shared players are checked, because either kind of video can be the active one.
        return Mp4VideoPlayer.getSharedInstance().isPlayerPlaying() || IframeVideoPlayer.getSharedInstance().isPlayerPlaying();
    }

    private void playFirstIfRequested() {
        if (playFirstOnLoad) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Items may still be missing when the 800 ms delay ends, and in that case
                    // nothing plays.
                    if (videoAdapter.getItemCount() <= 0) {
                        return;
                    }
                    playVideoAt(1);
                }
            }, 800);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.immerse_video_fragment_layout;
    }

    public ImmerseVideosFragment setPlayFirstOnLoad(boolean playFirstOnLoad) {
        this.playFirstOnLoad = playFirstOnLoad;
        return this;
    }

    @Override
    public void onItemChanged(NewsActionDispatcher.NewsActionListener source, NewsItem newsItem, int actionType) {
    }

    @Override
    public void showRelatedVideos(List<NewsItem> newsItemList) {
        // addItems appends after the existing rows. loadMoreComplete runs even for an empty list,
        // so the footer leaves its loading state.
        videoAdapter.addItems(newsItemList);
        recyclerView.loadMoreComplete();
        handler.postDelayed(autoPlayCheckTask, 100);
    }

    public ImmerseVideosFragment setSuppressAutoPlay(boolean supressAutoplay) {
        this.suppressAutoPlay = supressAutoplay;
        return this;
    }

    @Override
    protected void initViews() {
        layoutManager = new CenterLayoutManager(getActivity());
        recyclerView = (XRecyclerView) findChildView(R.id.video_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        DefaultFooterView loadMoreFooterView = new DefaultFooterView(getActivity());
        loadMoreFooterView.setTextColor(0xffb5b5b5);
        recyclerView.setLoadMoreFooterView(loadMoreFooterView);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                relatedPresenter.fetchRelatedVideos(newsItem, keyword);
            }
        });
        exposureListener = new ItemAttachListener(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(this.exposureListener);
        // Without an item the list stays empty and no first fetch is made.
        if (newsItem != null) {
            videoAdapter.addItemFirst(newsItem);
            relatedPresenter.fetchRelatedVideos(newsItem, "");
        }

        // The trigger and the provider work from the same layout manager and RecyclerView that
        // show the list, so playback decisions follow what is laid out.
        VideoPlayerTrigger playerTrigger = new VideoPlayerTrigger(layoutManager, recyclerView);

        videoPlayer = new VideoPlayerProvider(new VideoItemProvider(recyclerView), playerTrigger);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                handleScrollState(newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle scrolling also queues the preload check 100 ms later.
                    handler.postDelayed(autoPlayCheckTask, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchPlaybackCheck();
            }
        });

        relatedPresenter.attach(getActivity(), this);

        findChildView(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        newsActionHelper = new NewsActionDispatcher(videoAdapter);
        playFirstIfRequested();

        detailPresenter.attach(getActivity(), this);
        // Audio comments are requested only when the item carries none yet.
        if (newsItem != null && CollectionUtils.isEmpty(newsItem.comments)) {
            detailPresenter.loadAudioComments(newsItem);
        }
    }


    @Override
    public void onActionDone(NewsUpdateEvent event, final int finalPosition) {
        Log.e("", "### onHandleRemoveItem in " + this);
        // Removing the last item closes the screen. Otherwise the video at the removed position
        // plus one, which accounts for the header row, plays after 300 ms.
        if (videoAdapter.getItemCount() == 0) {
            getActivity().finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoAt(finalPosition + 1);
                }
            }, 300);
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    protected void playVisibleVideo() {
        // Preloading happens only while the fragment's user-visible hint is true.
        if (layoutManager != null && getUserVisibleHint()) {
            VisibleNewsPreloader.preloadVisibleItems(layoutManager, videoAdapter);
        }
    }

    @Override
    public void onPositionRemoved(int position) {
        if (videoAdapter != null) {
            videoAdapter.removeItemAt(position);
        }
    }

    protected void scheduleVisibleCheck() {
        // The pending check is removed first, so repeated calls leave only one check, 300 ms after
        // the latest call.
        handler.removeCallbacks(visibleCheckTask);
        handler.postDelayed(visibleCheckTask, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        relatedPresenter.detach();
    }

    @Override
    public void onDestroyView() {
        // Clearing videoPlayer first makes isPlaybackBlocked true for anything that is still
        // running. All posted handler tasks are then dropped, and EventBus is unregistered to
        // match the register call in initViews.
        videoPlayer = null;
        if (exposureListener != null) {
            recyclerView.removeOnChildAttachStateChangeListener(exposureListener);
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(TextHolder textHolder) {
        // The url comparison ignores case. A match lifts suppression and plays position 1 after
        // 500 ms.
        if (!TextUtils.isEmpty(textHolder.text) && newsItem != null && textHolder.text.equalsIgnoreCase(newsItem.url)) {
            suppressAutoPlay = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoAt(1);
                }
            }, 500);
        }
    }

    public void onEventMainThread(ModeConfig modeConfig) {
        // Each event builds a new dispatcher over the same adapter.
        new AudioCommentHandler().onAudioCommentPosted(newsItem.source, new NewsActionDispatcher(videoAdapter), modeConfig, recyclerView);
    }

    public void onEventMainThread(VideoActionEvent event) {
        // Type 256 events are handled only while the fragment is resumed and visible to the user.
        if (isResumed() && getUserVisibleHint() && event.type == 256) {
            VideoPlayHelper.playIfVisible(recyclerView, event);
        }
    }

    public void onEventMainThread(ImmerseActionEvent event) {
        switch (event.action) {
            case 1:
                keyword = event.keyword;
                break;
            case 2:
            // Actions 2 and 3 both advance to the item after event.position.
            case 3:
                advanceFrom(event.position);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CommentStateEvent commentStateEvent) {
        if (commentStateEvent.state == 2) {
            commentPanelOpen = true;
        }
    }

    public void onEventMainThread(NewsUpdateEvent newsUpdateEvent) {
        if (newsUpdateEvent != null && newsUpdateEvent.newsItem != null) {
            // This fragment receives the callbacks, and the activity's hashCode together with 1
            // are passed to the dispatcher.
            newsActionHelper.handleAction(newsUpdateEvent, this, getActivity().hashCode(), 1);
        }
    }

    public void onEventMainThread(CelebrateEvent event) {
        if (event.type == 1) {
            NewsListUpdater.updateRecyclerItems(event, recyclerView, videoAdapter);
        }
    }

    @Override
    public void onFetchedAudioComments(int id, List<Comment> commentList) {
        Log.e("", "### immerse video : " + recyclerView.findViewHolderForAdapterPosition(1));
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the comment panel open, players keep running through this pause.
        if (!commentPanelOpen) {
            BaseVideoPlayer.stopAll();
        }
        commentPanelOpen = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible check runs only when neither flag is set; if playFirstOnLoad is set, its own
        // delayed start handles playback.
        if (!playFirstOnLoad && !suppressAutoPlay) {
            playFirstOnLoad = false;
            scheduleVisibleCheck();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden stops every player when the list has items. Becoming visible schedules
        // the preload check.
        if (!isVisibleToUser && videoAdapter != null && videoAdapter.getItemCount() > 0) {
            BaseVideoPlayer.stopAll();
        }
        if (isVisibleToUser && videoAdapter != null) {
            handler.postDelayed(autoPlayCheckTask, 100);
        }
    }
}
