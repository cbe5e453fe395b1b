package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holder for the shared player view inside a list item, a detail page or the full-screen layer.
 * The player view moves between containers; a container tells its listener when it leaves the
 * window holding the view.
 */
public class PlayerViewContainer extends FrameLayout {
    private OnDetachListener onDetachListener;
    private int playerType;

    public PlayerViewContainer(Context context) {
        super(context);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the view from any other parent and fills this container with it. playerType is kept
     * for the holder that asked, and becomes the view's player source.
     */
    public void attachPlayer(DogPlayerView playerView, int playerType) {
        if (playerView == null) {
            return;
        }
        this.playerType = playerType;
        if (playerView.getParent() == this) {
            return;
        }
        if (playerView.getParent() instanceof PlayerViewContainer) {
            ((PlayerViewContainer) playerView.getParent()).detachPlayerView(playerView);
        } else if (playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        // The view now plays from here: its source is this container's type (1 a list card, 2 the
        // mini player, 3 full screen), set after the old container was told of the detach.
        playerView.setPlayerSource(playerType);
        addView(playerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the view only when it is in this container, then tells the view.
     */
    public void detachPlayerView(DogPlayerView playerView) {
        if (playerView == null || playerView.getParent() != this) {
            return;
        }
        removeView(playerView);
        playerView.notifyDetached();
    }

    /**
     * The container leaves the window with its row (scrolled away or removed): the listener hears
     * of it while the player view is still inside, so the row can hand on or stop its clip.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onDetachListener != null && getChildCount() > 0) {
            onDetachListener.onDetach();
        }
    }

    /**
     * Puts the view back after full screen, without telling the detach listener.
     */
    public void restorePlayerView(DogPlayerView playerView) {
        if (playerView == null) {
            return;
        }
        if (playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        addView(playerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setOnDetachListener(OnDetachListener onDetachListener) {
        this.onDetachListener = onDetachListener;
    }

    public interface OnDetachListener {
        void onDetach();
    }
}
