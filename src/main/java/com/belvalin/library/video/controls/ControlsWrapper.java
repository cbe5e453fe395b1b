package com.belvalin.library.video.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvalin.library.video.VideoPlayer;

/**
 * Controls drawn over a player: title on top, play/pause in the middle, full-screen switch and a
 * progress bar at the bottom. A tap on the panel shows them for 3 s, or goes to the interceptor
 * when one is set.
 */
public class ControlsWrapper extends FrameLayout {
    private static final long HIDE_DELAY = 3000L;

    private final VideoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final ImageView playButton;
    private final ImageView fullScreenButton;
    private final SeekBar seekBar;

    private View.OnClickListener panelClickInterceptor;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private boolean progressEnabled;
    // 100: normal, 101: full screen
    private int displayMode = 100;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Updates the progress once a second while progress is enabled; values are in seconds.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!progressEnabled) {
                return;
            }
            long duration = player.getDuration();
            if (duration > 0) {
                seekBar.setMax((int) (duration / 1000));
                seekBar.setProgress((int) (player.getCurrentPosition() / 1000));
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public ControlsWrapper(Context context, VideoPlayer player) {
        super(context);
        this.player = player;

        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setMaxLines(2);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullScreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ControlsWrapper.this.player.isFullScreen()) {
                    ControlsWrapper.this.player.exitFullScreen();
                } else {
                    ControlsWrapper.this.player.setFullScreen(false);
                }
            }
        });

        seekBar = new SeekBar(context);
        seekBar.setVisibility(View.GONE);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    ControlsWrapper.this.player.seekTo(progress * 1000L);
                }
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(bar);
                }
            }
        });

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelClickInterceptor != null) {
                    panelClickInterceptor.onClick(v);
                } else {
                    onPanelClick(v);
                }
            }
        });
        setControlsVisible(false);
    }

    private void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.resume();
        }
        refreshPlayButton();
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visible && displayMode == 101 ? View.VISIBLE : View.GONE);
        playButton.setVisibility(visibility);
        fullScreenButton.setVisibility(visibility);
    }

    public void refreshPlayButton() {
        playButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Shows the controls, then hides them again after 3 s.
     */
    public void onPanelClick(View v) {
        refreshPlayButton();
        setControlsVisible(true);
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    /**
     * A null listener gives the panel tap back to the controls.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        panelClickInterceptor = l;
    }

    public void setPanelClickInterceptor(View.OnClickListener interceptor) {
        panelClickInterceptor = interceptor;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // The title shows only in full screen.
        titleView.setVisibility(displayMode == 101 && playButton.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        seekBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(progressTask);
        if (enabled) {
            handler.post(progressTask);
        }
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
}
