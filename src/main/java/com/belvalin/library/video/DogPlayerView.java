/*
 * Base FrameLayout for a video player that keeps its playback state and display mode as plain ints
 * and answers the VideoPlayer state queries from them. Entering full screen or going back to
 * normal updates displayMode, notifies every registered FullScreenListener, and pushes the new
 * mode to the ControlsWrapper if one is set. videoState and controlsWrapper are only read in this
 * class; subclasses assign them. The remaining setters store listeners or forward the title and
 * click interceptor to the wrapper.
 */
package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.library.video.controls.ControlsWrapper;
import com.belvalin.library.video.listener.FullScreenListener;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.listener.ErrorListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Description : 播放器基础view,负责最基础的状态变化
 */

public abstract class DogPlayerView extends FrameLayout implements VideoPlayer {



    /**
     * A set, so adding the same listener twice registers it only once; addListener then returns
     * false.
     */
    protected final Set<FullScreenListener> listeners = new HashSet<>();
    protected ErrorListener errorListener;
    protected PlayerStateListener playerListener;

    protected ControlsWrapper controlsWrapper;
    private DetachListener detachListener;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int playerSource;
    // 3: playing, 4: paused, 5: playback completed, 6: error
    protected int videoState = 0;
    // 100: normal, 101: full screen
    protected int displayMode = 100;

    public DogPlayerView(Context context) {
        super(context);
    }

    public DogPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public DogPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    public int getPlayerSource() {
        return playerSource;
    }

    public void setPlayerSource(int playerSource) {
        this.playerSource = playerSource;
    }


    protected boolean isFullScreenSupported() {
        return false;
    }

    /**
     * Passes from and to straight through; enterFullScreenMode supplies isFullScreenSupported() as
     * to, which is false unless a subclass overrides it.
     */
    protected void notifyFullScreenChanged(boolean from, boolean to) {
        for (FullScreenListener playerCallback : listeners) {
            if (playerCallback != null) {
                playerCallback.onSwitchFullScreen(from, to);
            }
        }
    }

    protected void notifyExitFullScreen() {
        for (FullScreenListener listener : listeners) {
            if (listener != null) {
                listener.onExitFullScreen();
            }
        }
    }



    @Override
    public final void setFullScreen(boolean to) {
        if(isFullScreen()){
            return;
        }
        enterFullScreenMode(to);
    }


    public boolean addListener(FullScreenListener listener) {
        return listeners.add(listener);
    }

    protected void enterFullScreenMode(boolean from){
        notifyFullScreenChanged(from, isFullScreenSupported());
        // The mode becomes 101 even when isFullScreenSupported() is false; listeners only learn
        // the support flag through the to argument.
        displayMode = 101;
        if (controlsWrapper != null) {
            controlsWrapper.setDisplayMode(displayMode);
        }
        Log.d("", "MODE_FULL_SCREEN");
    }

    protected void enterNormalMode(){
        notifyExitFullScreen();
        // Listeners are notified before the mode flips back, so during onExitFullScreen
        // isFullScreen() still returns true.
        displayMode = 100;
        if (controlsWrapper != null) {
            controlsWrapper.setDisplayMode(displayMode);
        }
        Log.d("", "MODE_NORMAL");
    }

    @Override
    public int getBufferPercentage() {
        // The base class always reports zero buffering.
        return 0;
    }



    public ControlsWrapper getPlayerControlsWrapper() {
        return controlsWrapper;
    }


    public int getVideoState() {
        return videoState;
    }


    @Override
    public final boolean exitFullScreen() {

        if (isFullScreen()) {
            enterNormalMode();
            return true;
        }
        return false;

    }






    @Override
    public boolean isFullScreen(){
        return displayMode == 101;
    }

    @Override
    public boolean isPlaybackCompleted() {
        return videoState == 5;
    }

    @Override
    public boolean isError() {
        return videoState == 6;
    }

    @Override
    public boolean isPlaying() {
        return videoState == 3;
    }

    @Override
    public boolean isPaused() {
        return videoState == 4;
    }

    @Override
    public boolean isNormalMode() {
        return displayMode == 100;
    }

    /**
     * A released player is back in the initial state 0, where release puts it.
     */
    public boolean isReleased() {
        return videoState == 0;
    }

    /**
     * 解绑定后的方法通知
     */
    public void notifyDetached() {
        // Does nothing until setDetachListener provides a listener; only one is kept, and a later
        // call replaces it.
        if (detachListener != null) {
            detachListener.onDetached();
        }
    }



    public void setDetachListener(DetachListener detachListener) {
        this.detachListener = detachListener;
    }

    /**
     * Callback invoked by {@link #notifyDetached()}
     * */
    public interface DetachListener {
        void onDetached();
    }



   /**
    * Does nothing while no controls wrapper is set, and the interceptor is not stored for a
    * wrapper attached later.
    */
   public void setPanelClickInterceptorListener(View.OnClickListener l){
        if(controlsWrapper != null){
            controlsWrapper.setPanelClickInterceptor(l);
        }
   }

    public void setPlayerListener(PlayerStateListener playerListener) {
        this.playerListener = playerListener;
    }


    public void setTitle(String title){
        // Like the click interceptor, the title is dropped when no controls wrapper exists yet.
        if(controlsWrapper != null){
            controlsWrapper.setTitle(title);
        }
    }

    public void setVideoErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
