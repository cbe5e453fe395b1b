/*
 * Moves one player view between its list PlayerViewContainer and a full-screen container added to
 * the hosting activity's content view, driven by the view's own full-screen callbacks. On entry it
 * finds the Activity through the view's parent context, re-parents the view, and sets the
 * fullscreen and keep-screen-on window flags, plus landscape unless scaling to full. On exit it
 * undoes the flags, returns the view to the container remembered by getPlayerView and removes the
 * full-screen container. isFullScreen keeps detachItem from dropping the item while the view is in
 * full screen.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvalin.library.video.ControlsCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.FullScreenListener;
import com.belvalin.library.video.listener.base.ListenerAdapter;
import com.belvalin.mvp.ui.BaseActionBarActivity;

public class FullScreenController {
    /**
     * Makes the full-screen container fill the content view.
     */
    private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private Activity activity;
    private ViewGroup contentView;
    /**
     * Set by getPlayerView to the container the view was taken from; restoreFromFullScreen returns
     * the view there.
     */
    private PlayerViewContainer originalContainer;
    private PlayerViewContainer fullScreenContainer;
    private DogPlayerView playerView;

    /**
     * Set before the view is moved, so a detach that happens while in full screen keeps the item.
     */
    private boolean isFullScreen = false;

    private ControlsCallback item;

    /**
     * Forces portrait rather than any earlier orientation, and clears both window flags that
     * enterFullScreen sets.
     */
    static final void exitFullScreen(BaseActionBarActivity activity, ViewGroup decorView) {
        if (activity == null) return;
        if (decorView != null) {
            activity.setStatus4FullScreen(decorView, false);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static final void enterFullScreen(BaseActionBarActivity activity, ViewGroup decorView, boolean isScaleToFull) {
        if (activity == null) return;
        // Landscape is requested only when not scaling to full; the window flags below are set in
        // both modes.
        if (!isScaleToFull) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (decorView != null) {
            activity.setStatus4FullScreen(decorView, true);
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public FullScreenController(DogPlayerView playerView) {
        this.playerView = playerView;
    }

    private void attachToFullScreen(boolean shouldAnimate) {
        // Removed from any old parent first, since ViewGroup.addView throws for a child that
        // already has one. getPlayerView below also records originalContainer.
        ViewGroup parent = (ViewGroup) fullScreenContainer.getParent();
        if (parent != null) parent.removeView(fullScreenContainer);
        fullScreenContainer.attachPlayer(getPlayerView(), 3);
        contentView.addView(fullScreenContainer, layoutParams);
        BaseVideoPlayer.savePosition(playerView);

        // shouldAnimate receives isScaleToFull, so only that mode grows the container from half
        // size to full over 250 ms.
        if (shouldAnimate) {
            fullScreenContainer.setScaleX(0.5F);
            fullScreenContainer.setScaleY(0.5F);
            fullScreenContainer.animate().scaleX(1.0F).scaleY(1.0F).setDuration(250L).start();
        }
    }

    private void switchToFullScreen(final boolean isLocked, final boolean isScaleToFull) {
        // Set even when no activity is found; the lock flag below is also applied in that case.
        isFullScreen = true;

        findActivity();
        if (activity != null && contentView != null) {
            // Created once and reused until clearContainers drops it.
            if (fullScreenContainer == null) {
                fullScreenContainer = new PlayerViewContainer(activity);
            }
            attachToFullScreen(isScaleToFull);
            // The cast requires the hosting Activity to be a BaseActionBarActivity.
            enterFullScreen((BaseActionBarActivity) activity, contentView, isScaleToFull);
        }

        if (item != null && item.getTarget() != null) {
            item.setLocked(isLocked);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up. Both fields stay null when the
     * view has no parent or the chain holds no Activity, and then switch and exit make no window
     * or view changes.
     */
    private void findActivity() {
        activity = null;
        contentView = null;
        if (playerView == null || playerView.getParent() == null) return;
        Context context = ((ViewGroup) playerView.getParent()).getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        }
    }

    private void exitFullScreenMode() {
        if (activity != null && contentView != null) {
            restoreFromFullScreen();
        }
        // Cleared in all cases, so the next switch looks up the activity again.
        activity = null;
        contentView = null;
        isFullScreen = false;
    }

    private void restoreFromFullScreen() {
        exitFullScreen((BaseActionBarActivity) activity, contentView);
        if (fullScreenContainer != null) {
            // The view is detached from the full-screen container before the original container
            // takes it back; the position is then saved again.
            fullScreenContainer.detachPlayerView(playerView);
        }
        if (originalContainer != null) {
            originalContainer.restorePlayerView(playerView);
            BaseVideoPlayer.savePosition(playerView);
        }
        contentView.removeView(fullScreenContainer);
    }

    void bindListeners() {
        // Must run once after construction; initPlayer does this.
        playerView.addListener(new ContainerCallbackAdapter(this));
        playerView.setDetachListener(new DetachListenerAdapter(this));
    }

    public void setItem(ControlsCallback item) {
        this.item = item;
    }

    DogPlayerView getPlayerView() {
        // If the parent is missing or is not a PlayerViewContainer, originalContainer becomes null
        // and exit leaves the view unplaced.
        if (playerView != null) originalContainer = findParentContainer();
        return playerView;
    }

    PlayerViewContainer findParentContainer() {
        if (playerView == null) return null;
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null && parent instanceof PlayerViewContainer) {
            PlayerViewContainer container = (PlayerViewContainer) parent;
            container.detachPlayerView(playerView);
            return container;
        }
        return null;
    }

    public void detachItem() {
        // Calls onStart on the item and then forgets it, but only outside full screen.
        if (!isFullScreen && item != null) {
            item.onStart();
            clearItem();
        }
    }

    public void clearItem() {
        item = null;
    }

    /**
     * removeAllViews also takes out the player view if it is still inside. Both references are
     * dropped, so the next switch builds a fresh full-screen container.
     */
    void clearContainers() {
        if (originalContainer != null) {
            originalContainer.removeAllViews();
            originalContainer = null;
        }
        if (fullScreenContainer != null) {
            fullScreenContainer.removeAllViews();
            fullScreenContainer = null;
        }
    }

    private static class ContainerCallbackAdapter extends ListenerAdapter<FullScreenController> implements FullScreenListener {
        public ContainerCallbackAdapter(FullScreenController host) {
            super(host);
        }

        @Override
        public void onExitFullScreen() {
            if (isAttached()) {
                getTarget().exitFullScreenMode();
            }
        }

        @Override
        public void onSwitchFullScreen(boolean isLocked, boolean isScaleToFull) {
            if (isAttached()) {
                getTarget().switchToFullScreen(isLocked, isScaleToFull);
            }
        }
    }

    static class DetachListenerAdapter extends ListenerAdapter<FullScreenController> implements DogPlayerView.DetachListener {
        public DetachListenerAdapter(FullScreenController host) {
            super(host);
        }

        @Override
        public void onDetached() {
            if (isAttached()) {
                getTarget().detachItem();
            }
        }
    }
}
