/*
 * Plays a video full-screen in landscape, using the URL, title and start position passed in the
 * launching intent. Closing returns the current position as the result. The controls are shown and
 * hidden through touch and click listeners. Tapping play schedules a HideControlsTask on a timer
 * to hide them 2500 ms later. The timer is static, so a new schedule from any instance replaces
 * the one before.
 */
package com.belvalin.mvp.ui.videofullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvalin.R;
import com.brivotec.utils.ToastUtils;

import java.util.Timer;

public class VideoFullScreenActivity extends Activity implements View.OnClickListener {


    private String videoUrl = "" ;
    private String videoTitle = "";
    private int progress=0;
    private VideoView videoView;
    private RelativeLayout controlsLayout;
    ImageView playButton;
    private TextView titleView;
    private ImageButton closeButton;
    ProgressBar loadingBar;
    private ImageView backButton;
    Context context;

    private static Timer hideTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and orientation are set before super.onCreate and setContentView.
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        context=this;
        //前一个页面传递的视频地址、标题和播放进度
        videoUrl=getIntent().getStringExtra("VIDEO_URL");
        videoTitle=getIntent().getStringExtra("VIDEO_TITLE");
        // The position is in milliseconds, and defaults to 0 when the extra is absent.
        progress=getIntent().getIntExtra("VIDEO_PROGRESS",0);
        bindViews();
        populateViews();
    }

    private void setupWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Translucent status and navigation bars are requested only on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void bindViews() {
        controlsLayout = (RelativeLayout) findViewById(R.id.hb);
        closeButton = (ImageButton) findViewById(R.id.hc);
        titleView = (TextView) findViewById(R.id.hd);
        videoView = (VideoView) findViewById(R.id.ha);
        loadingBar=(ProgressBar)findViewById(R.id.hf);
        playButton=(ImageView)findViewById(R.id.hg);
        backButton=(ImageView)findViewById(R.id.he);
    }

    private void populateViews() {
        titleView.setText(videoTitle);
        setListeners();
        // Runs last in onCreate, because it needs the views bound and the title, URL and position
        // already read.
        playVideo();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        videoView.setOnTouchListener(new VideoTouchListener(this));
    }

    final void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    final void hideControls() {
        controlsLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    private void playVideo() {
        // With no URL a toast is shown and nothing else is set up, so the prepared, error and
        // completion listeners are never attached.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.show(context, R.string.f5);
            return;
        }

        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // Seeks only when the saved position is not negative; VideoView applies it once prepared.
        if (progress >= 0) {
            videoView.seekTo(progress);
        }

        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        // Playback starts only after all three listeners are registered, so none of their
        // callbacks is missed.
        videoView.start();
    }

    /**
     * Cancels any pending hide before scheduling a fresh one, so each tap pushes the hide 2500 ms
     * further out. A cancelled Timer cannot be reused, so a new one is created each time.
     */
    final void resetHideTimer() {
        cancelHideTimer();
        hideTimer = new Timer();
        hideTimer.schedule(new HideControlsTask(this), 2500);
    }

    /**
     * hideTimer is null until the first reset, which this check allows for.
     */
    final void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending hide task from running after the activity is gone.
        cancelHideTimer();
        super.onDestroy();
    }

    /**
     * Returns the current position in milliseconds as VIDEO_PROGRESS with RESULT_OK, or 0 when
     * there is no video view.
     */
    public void finishWithProgress() {
        if(videoView!=null) {
            progress = videoView.getCurrentPosition();
        }else {
            progress =0;
        }
        Intent i = new Intent();
        i.putExtra("VIDEO_PROGRESS", progress);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Close and back both finish with the progress; the play button toggles playback.
        switch (v.getId()) {
            case R.id.hc:
                finishWithProgress();
                break;
            case R.id.he:
                finishWithProgress();
                break;
            case R.id.hg:
                resetHideTimer();
                // While playing, it pauses and sets icon c9; otherwise it resumes and sets icon
                // c8. Either way the hide timer restarts first.
                if(videoView.isPlaying()){
                    playButton.setImageResource(R.drawable.c9);
                    videoView.pause();
                }else {
                    playButton.setImageResource(R.drawable.c8);
                    videoView.start();
                }
                break;
            default:
                break;
        }
    }
}
