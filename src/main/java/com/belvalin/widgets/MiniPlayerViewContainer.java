package com.belvalin.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.belvalin.library.video.PlayerViewContainer;

/**
 * Small floating player container. A tap anywhere on it goes to the video click listener instead
 * of the player's own controls.
 */
public class MiniPlayerViewContainer extends PlayerViewContainer {
    private VideoClickListener videoClickListener;

    public MiniPlayerViewContainer(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(v);
                }
            }
        });
    }

    /**
     * Touches stop here while a click listener is set, so the tap reaches onClick.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return videoClickListener != null || super.onInterceptTouchEvent(ev);
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public interface VideoClickListener {
        void onVideoClick(View view);
    }
}
