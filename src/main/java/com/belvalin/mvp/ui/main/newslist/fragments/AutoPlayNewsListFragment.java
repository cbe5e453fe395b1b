/*
 * Drives inline video auto play in a news list when isRecCategory is true, meaning the language is
 * supported and the config enables auto play in lists. Lifecycle and visibility callbacks call
 * tryAutoPlay or scheduleAutoPlay, which posts autoPlayRunnable on uiHandler after 600 ms.
 * cancelPlayFirstTask clears both that runnable and the parent's playFirstTask, so only one
 * delayed start is pending at a time. The runnable and the bus event handlers find the active
 * holder through getCurrentVideo and then bind, restore, release or unmute its player through
 * VideoPlayerManager.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.comment.event.Tally;
import com.belvalin.BelvaLinSdk;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.VideoViewHolderAdapter;
import com.belvalin.adapters.vh.recycler.news.video.cache2.ActivePlayerHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.playback.VideoPlayerManager;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.video.VideoVisibilityChecker;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.videotab.VideoTab;
import com.belvalin.bus.events.NewsListEvent;
import com.videolibrary.player.listener.PlayerListener;

public class AutoPlayNewsListFragment extends CalculateActiveNewsFragment {

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The checks are repeated here because the run happens 600 ms after posting, and the
            // fragment may have been hidden, paused or made invisible in the meantime.
            if (hidden || !getUserVisibleHint() || !isResumed()) {
                return;
            }
            BaseVideoViewHolder videoHolder = getCurrentVideo();
            // An idle holder that is still on screen is rebound with its saved progress so it
            // resumes where it stopped; in every other case autoPlayHelper picks what to play.
            if (videoHolder != null && videoHolder.isPlayerIdle() && VideoVisibilityChecker.isVisible(recyclerView, videoHolder)) {
                videoHolder.bindItem(videoHolder.getProgress(), videoHolder.getNewsItem());
            } else {
                autoPlayHelper.play();
            }
        }
    };

    private void tryAutoPlay() {
        if (isRecCategory() && !isHidden()) {
            FragmentActivity activity = getActivity();
            // Inside MainActivity the current tab decides whether auto play starts; any other host
            // schedules it directly.
            if (activity instanceof MainActivity) {
                autoPlayForTab(activity);
            } else {
                scheduleAutoPlay();
            }
        }
    }


    private void restoreCurrentPlayer() {
        if (isHidden()) {
            return;
        }

        BaseVideoViewHolder videoHolder = getCurrentVideo();
        if (videoHolder != null) {
            VideoPlayerManager.getInstance().restorePlayer(videoHolder);
        }
    }

    private void bindCurrentPlayer() {
        if (isHidden()) {
            return;
        }

        BaseVideoViewHolder currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            VideoPlayerManager.getInstance().bindPlayer(currentVideo);
        }
    }

    /**
     * Schedules auto play only when the currently shown tab matches this fragment's auto play mode.
     */
    private void autoPlayForTab(Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;
        Fragment currentFragment = mainActivity.getTabController().getCurrentFragment();
        boolean isVideoTab = currentFragment instanceof VideoTab;

        // Auto play is scheduled when it is enabled and the video tab is current, or when it is
        // disabled and another tab is current. For example, enabled plus a non-video tab schedules
        // nothing, and a null current fragment never schedules.
        if (currentFragment != null && (isAutoPlayEnabled() && isVideoTab || !isAutoPlayEnabled() && !isVideoTab)) {
            scheduleAutoPlay();
        }
    }

    private void handleVideoEvent(Tally event) {
        if (!event.getEnabled() || isHidden()) {
            return;
        }

        BaseVideoViewHolder videoHolder = getCurrentVideo();
        // The player is released only if it exists and is not already released, so a repeated
        // event does nothing.
        if (videoHolder != null && videoHolder.getPlayer() != null && !videoHolder.getPlayer().isReleased()) {
            VideoPlayerManager.getInstance().releasePlayer(videoHolder);
        }
    }

    @Override
    protected NewsListAdapter createAdapter() {
        if (isRecCategory()) {
            return createVideoAdapter();
        }

        NewsListAdapter adapter = super.createAdapter();
        // Without a supported language the video callback is null, so items give no video click
        // handling.
        adapter.setVideoCallback(LanguageManager.getInstance().isSupported(BelvaLinSdk.getContext()) ? this.clickListener : null);
        return adapter;
    }

    protected NewsListAdapter createVideoAdapter() {
        VideoViewHolderAdapter videoAdapter = new VideoViewHolderAdapter();
        videoAdapter.setVideoCallback(clickListener);
        return videoAdapter;
    }

    @Override
    protected boolean showScrollBarDelayed() {
        // The delayed scroll bar is kept only when the parent wants it and isRecCategory is true.
        return super.showScrollBarDelayed() && isRecCategory();
    }

    protected boolean isRecCategory() {
        boolean isSupportedLanguage = LanguageManager.getInstance().isSupported(getActivity());
        boolean isAutoPlayInList = VideoAutoPlayConfig.getInstance().isAutoPlayInList();
        return isSupportedLanguage && isAutoPlayInList;
    }

    public void scheduleAutoPlay() {
        if (!isRecCategory()) {
            return;
        }
        // Cancelling before posting means back-to-back calls, such as onResume followed by
        // setUserVisibleHint, leave only one pending run.
        cancelPlayFirstTask();
        uiHandler.postDelayed(autoPlayRunnable, 600L);
    }

    @Override
    public void cancelPlayFirstTask() {
        super.cancelPlayFirstTask();
        uiHandler.removeCallbacks(autoPlayRunnable);
    }

    protected BaseVideoViewHolder getCurrentVideo() {
        // The globally registered listener takes priority, and the auto play controller's player
        // is only the fallback. Any result that is not a BaseVideoViewHolder becomes null.
        PlayerListener currentPlayer = ActivePlayerHolder.getInstance().getListener();
        if (currentPlayer == null) {
            currentPlayer = autoPlayHelper.getPlayController().getCurrentPlayer();
        }
        if (currentPlayer != null && currentPlayer instanceof BaseVideoViewHolder) {
            return (BaseVideoViewHolder) currentPlayer;
        }
        return null;
    }

    public void onEventMainThread(Tally event) {
        // Counts 1 to 3 bind the current player, 6 restores it, and 4 releases it if the event is
        // enabled; all other counts are ignored.
        switch (event.count) {
            case 1:
            case 2:
            case 3:
                bindCurrentPlayer();
                break;
            case 6:
                restoreCurrentPlayer();
                break;
            case 4:
                handleVideoEvent(event);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(NewsListEvent event) {
        // While audio is playing or preparing, video is left muted so the two don't play sound at
        // the same time.
        if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPreparing()) {
            return;
        }

        boolean isHidden = isHidden();
        boolean isRecCategory = isRecCategory();
        if (event.type != 7 || isHidden || !isRecCategory) {
            return;
        }
        BaseVideoViewHolder videoHolder = getCurrentVideo();
        if (videoHolder != null && videoHolder.isPlaying()) {
            // The config override is set before unmuting, and only for a holder that is already
            // playing on a visible list where isRecCategory is true and the event type is 7.
            VideoAutoPlayConfig.getInstance().withOverride(true);
            videoHolder.unmuteAndSetVolume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Auto play is scheduled only when the fragment is shown again and its list has items,
        // because adapter and autoPlayHelper may still be null before setup.
        if (!hidden && adapter != null && autoPlayHelper != null && adapter.getItemCount() > 0) {
            scheduleAutoPlay();
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        if (isRecCategory()) {
            // After a refresh, any pending auto play is dropped and playFirstTask runs after 500
            // ms instead.
            cancelPlayFirstTask();
            uiHandler.postDelayed(playFirstTask, 500L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tryAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending tasks are dropped so playback cannot start after the fragment has stopped.
        cancelPlayFirstTask();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers auto play; becoming invisible does nothing here.
        if (isVisibleToUser) {
            tryAutoPlay();
        }
    }

}
