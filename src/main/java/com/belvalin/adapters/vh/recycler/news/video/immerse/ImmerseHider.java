/*
 * Dims an immersive video row's views after a pause, raises them again when the user interacts,
 * and queues the move to the next row when playback finishes. bind sets the row to half alpha and
 * seeds the duration. attachPlayerListeners hooks panel clicks and player state through
 * weak-listener wrappers, and each wrapper forwards to the hider only while isAlive() holds. One
 * Handler holds the delayed next-row runnable. Clearing it in resetDim, in cancelDim or on an
 * animation cancel drops any advance still waiting.
 */
package com.belvalin.adapters.vh.recycler.news.video.immerse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.events.ImmerseActionEvent;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.callback.base.WeakListener;
import com.belvalin.library.video.controls.ControlsWrapper;
import com.belvalin.res.R;
import com.belvalin.utils.TimeParser;

import de.greenrobot.event.EventBus;

class ImmerseHider  {
    /**
     * Only postDelayedEvent posts to this handler, so removeCallbacksAndMessages(null) cancels a
     * pending next-row advance.
     */
    private Handler handler = new Handler();
    private ValueAnimator dimAnimator;
    /**
     * Zero means unknown. bind resets it for each item, and onPlayerState reads it from the player
     * on state code 3 only while it is still zero or less.
     */
    private long videoDuration = 0;
    private NewsItem newItem;
    private final BaseVideoViewHolder holder;

    public ImmerseHider(BaseVideoViewHolder holder) {
        this.holder = holder;
    }

    /**
     * bind installs this on the action bar and on the adapter, so a tap on either restarts the dim
     * cycle.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetDim();
        }
    };

    /**
     * State code 8 hands the position to handleCompletion. State code 3 reads the duration and
     * hooks the seek bar, but only when no duration is known yet.
     */
    private void onPlayerState(int state, int position) {
        if (state == 8) {
            handleCompletion(position);
        }

        if (state == 3) {
            if (videoDuration <= 0) {
                videoDuration = holder.getPlayer().getDuration();
                Log.e("", "### mVideoDuration = " + videoDuration);

                attachProgressListener();
            }
        }
    }

    /**
     * The player manager holds this callback. position is the row index captured when the
     * listeners were attached, and it is passed on to handleCompletion.
     */
    static private class AutoHideCallback extends WeakListener<ImmerseHider> implements PlayerStateListener {
        private final int position;

        public AutoHideCallback(ImmerseHider hider, int position) {
            super(hider);
            this.position = position;
        }

        @Override
        public void onStateChanged(int state) {
            if (!isAlive()) {
                return;
            }

            ImmerseHider helper = get();
            helper.onPlayerState(state, position);
        }
    }

    /**
     * A panel tap restarts the dim delay and is then still passed to the controls wrapper's
     * onPanelClick.
     */
    static private class PanelClickListener extends WeakListener<ImmerseHider> implements View.OnClickListener {
        public PanelClickListener(ImmerseHider hider) {
            super(hider);
        }

        @Override
        public void onClick(View v) {
            if (!isAlive()) {
                return;
            }

            ImmerseHider helper = get();
            helper.startDimAnimation();
            if (helper.holder != null && helper.holder.getPlayer() != null) {
                helper.holder.getPlayer().getPlayerControlsWrapper().onPanelClick(v);
            }

        }
    }

    static private class ProgressListener extends WeakListener<ImmerseHider> implements SeekBar.OnSeekBarChangeListener {
        public ProgressListener(ImmerseHider hider) {
            super(hider);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isAlive()) {
                return;
            }
            ImmerseHider helper = get();
            // This needs an exact match. With videoDuration 60, full alpha comes back when
            // progress is 57, but not at 56 or 58.
            if (helper.holder != null && progress == helper.videoDuration - 3) {
                helper.holder.setViewsAlpha(1.0f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private void startDimAnimation() {
        // Cancelling a running animator fires the cancel listener below, which drops the view
        // alpha to 0.5 and clears the handler.
        if (dimAnimator != null) {
            dimAnimator.cancel();
        }

        // This is set after the cancel so the listener's 0.5 does not stick, and the views stay
        // fully visible through the 3000 ms start delay.
        holder.setViewsAlpha(1.0f);

        // Alpha fades from 1.0 to 0.25 over 1000 ms once the delay ends, so after a tap the views
        // reach 0.25 about four seconds later.
        dimAnimator = ValueAnimator.ofFloat(1.0f, 0.250f);
        dimAnimator.setDuration(1000L);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                holder.setViewsAlpha((float)animation.getAnimatedValue());
            }
        });

        dimAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled dim settles at 0.5, the level bind and cancelDim use, not at the
                // point where the fade stopped.
                holder.setViewsAlpha(0.5f);
                handler.removeCallbacksAndMessages(null);
            }
        });

        dimAnimator.setStartDelay(3000);
        dimAnimator.start();
    }

    private void handleCompletion(int position) {
        if (VideoAutoPlayConfig.getInstance().isAutoPlayInImmerse()) {
            // Asks for the following row: finishing row 4 posts index 5 after 500 ms.
            postDelayedEvent(position + 1);
        } else {
            VideoAutoPlayConfig.getInstance().isAutoPlayAudioInImmerse();
        }
    }

    /**
     * Returns early when there is no player. Otherwise it turns progress reporting on and gives
     * the seek bar a new ProgressListener.
     */
    private void attachProgressListener() {
        if (holder.getPlayer() == null) {
            return; // not inited
        }

        ControlsWrapper controls = holder.getPlayer().getPlayerControlsWrapper();
        controls.setProgressEnabled(true);
        controls.setSeekBarListener(new ProgressListener(this));
    }

    // reset clear animated views!
    void resetDim() {
        // Drops any pending next-row advance before the dim restarts.
        handler.removeCallbacksAndMessages(null);
        // The row and the container go to full alpha here, and startDimAnimation then raises the
        // remaining views.
        holder.itemView.setAlpha(1.0f);
        holder.getPlayerContainerView().setAlpha(1.0f);
        startDimAnimation();
        attachProgressListener();

        if (newItem != null) {
            // Announces this row's url as the active immersive item.
            EventBus.getDefault().post(ImmerseActionEvent.ofUrl(newItem.url));
        }
    }

    /**
     * Does nothing while the player is null. Each call adds a new AutoHideCallback to the player
     * manager.
     */
    void attachPlayerListeners(int position) {
        if (holder.getPlayer() == null) {
            return; // player not inited
        }

        holder.getPlayer().setPanelClickInterceptorListener(new PanelClickListener(this));
        holder.getPlayerManager().addCallback(new AutoHideCallback(this, position));
    }

    void bind(NewsItem newItem) {
        // Cleared first so the previous item's duration does not survive a rebind.
        videoDuration = 0;

        this.newItem = newItem;
        holder.updateTitleView();
        // The row starts at half alpha until play or a tap raises it.
        holder.setViewsAlpha(0.5f);
        holder.itemView.setAlpha(0.5f);
        holder.getPlayerContainerView().setAlpha(0.5f);

        holder.itemView.setBackgroundColor(holder.getContext().getResources().getColor(R.color.color_333333));
        View playerContainerView = holder.getPlayerContainerView();

        if (playerContainerView != null) {
            // The cast requires the container's parent to supply MarginLayoutParams, or it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerContainerView.getLayoutParams();
            lp.topMargin = 0;
            playerContainerView.setLayoutParams(lp);
        }

        if (this.newItem != null) {
            // When this parse gives a positive value, onPlayerState skips its player lookup and
            // its seek-bar hookup for this item.
            this.videoDuration = TimeParser.parseDuration(this.newItem.shareUrl);
        }

        holder.getActionBarHelper().setClickListener(clickListener);
        holder.getAdapter().setClickListener(clickListener);

        View filler = holder.itemView.findViewById(R.id.news_item_divider_view);
        if (filler != null) {
            filler.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the row is detached. The cancel listener already sets 0.5 and clears the handler;
     * the lines below repeat that so the row itself is dimmed too, even when no animator has run.
     */
    void cancelDim() {
        if (dimAnimator != null) {
            dimAnimator.cancel();
        }

        holder.itemView.setAlpha(0.5f);
        holder.setViewsAlpha(0.5f);
        handler.removeCallbacksAndMessages(null); // stop all messages
    }


    /**
     * The 500 ms wait goes through the shared handler, so resetDim, cancelDim or a dim cancel can
     * withdraw it before it posts.
     */
    void postDelayedEvent(final int index) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(ImmerseActionEvent.ofIndex(index));
            }
        }, 500);
    }
    }
