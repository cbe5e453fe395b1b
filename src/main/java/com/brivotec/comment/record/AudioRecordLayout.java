/*
 * Press-and-hold voice recording control. After prepare(), holding the record button for 300 ms
 * first passes a login and microphone permission check. It then attaches the layout over the given
 * parent, starts the BaseRecorder and ticks a seconds counter once per second. On release, a
 * button dragged farther than a third of the screen width counts as a cancel; otherwise the
 * duration is reported to the recorder and SDK events are fired. Reaching the maximum time,
 * pausing the host activity or calling cancelRecording() ends it early. The touch listener, the
 * delayed start task and the tick handler all share recordedSeconds.
 */
package com.brivotec.comment.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.record.config.AudioRecordConfig;
import com.brivotec.comment.record.countdown.ActivityCountDown;
import com.brivotec.comment.record.countdown.CountDown;
import com.brivotec.comment.record.core.BaseRecorder;
import com.brivotec.comment.style.TimeFormatter;
import com.brivotec.utils.ActivityUtils;
import com.brivotec.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/*********************************
 * 录音按钮
 *********************************/
public class AudioRecordLayout extends FrameLayout implements View.OnTouchListener {
    private TextView timerText;
    private ImageView audioButton;
    private ImageView audioIcon;
    private ImageView cancelArrow;
    private LinearLayout subContainer;

    /**
     * Infinite reversing pulse from 1 to 1.3 scale on the icon while recording; only cancel()
     * stops it.
     */
    private ScaleAnimation pulseAnimation;
    /**
     * Grow-in from 0.8 scale used when the layout appears; its start listener makes the button
     * visible again after show() has hidden it.
     */
    private ScaleAnimation appearAnimation;

    /**
     * Slides the button back to zero translation and, when it ends, stops the ticks and detaches
     * the layout.
     */
    private ValueAnimator resetAnimator;
    /**
     * Non-null only between startRecording() and unregisterLifecycle(), which nulls it so that
     * repeated unregister calls do nothing.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private BaseRecorder audioListener;

    /**
     * Built during field initialization, which runs after the FrameLayout constructor, so
     * getContext() is already set; setCountDownStragety can replace it or set it to null.
     */
    private CountDown countDownStrategy = new ActivityCountDown(ActivityUtils.getActivity(getContext()));

    /**
     * Defaults that init() replaces with config values clamped to at least 1 and 2 seconds; the
     * public setters skip that clamp.
     */
    private int minRecordTime = 1;
    private int maxRecordTime = 60;
    /**
     * Whole seconds counted by TimerHandler ticks; it is reset to zero on start and after every
     * release.
     */
    private int recordedSeconds;

    /**
     * Set by prepare() and cleared on release. While it is null, onTouch hands events to the
     * default handling, so each prepare() allows one press.
     */
    private DelayedStartTask longPressTask;

    /**
     * Raw X of the finger at ACTION_DOWN, used as the origin for the drag translation.
     */
    private float touchDownX;
    private float lastTouchX;
    private float slideOffset;
    private String source;

    private int layoutHeight;

    /**
     * Drag limits: half the screen width bounds free dragging, and a third of it is the cancel
     * threshold on release.
     */
    private float halfScreenWidth;
    private float thirdScreenWidth;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view; message 1001 is the one-second tick.
     */
    private Handler timerHandler = new TimerHandler();

    public AudioRecordLayout(Context context) {
        this(context, null);
    }

    public AudioRecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The thresholds are fixed once here; for example, a 1080 px wide screen gives 540 and
        // 360.
        halfScreenWidth = getScreenWidth() / 2;
        thirdScreenWidth = getScreenWidth() / 3;
        setBackgroundTransparent();
        bindViews();
        initAnimators();
        // Example: a configured minimum of 0 becomes 1, and a maximum of 1 becomes 2.
        minRecordTime = AudioRecordConfig.getInstance().getMinTime();
        minRecordTime = Math.max(1, minRecordTime);
        maxRecordTime = AudioRecordConfig.getInstance().getMaxTime();
        maxRecordTime = Math.max(2, maxRecordTime);
    }

    private void setBackgroundTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindViews() {
        // Inflates with attachToRoot set to true, so the returned view is this layout and the
        // lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_record, this, true);
        subContainer = (LinearLayout) view.findViewById(R.id.sub_container);
        audioIcon = (ImageView) view.findViewById(R.id.audio_icon);
        cancelArrow = (ImageView) view.findViewById(R.id.iv_cancel_arrow);
        timerText = (TextView) view.findViewById(R.id.timer);
        audioButton = (ImageView) view.findViewById(R.id.audio_record);
        audioButton.setOnTouchListener(this);
    }

    private void initAnimators() {
        resetAnimator = new ValueAnimator();
        resetAnimator.setDuration(150);
        // slideOffset is still 0 here; finishRecording() resets the start value to the live
        // translation before each run.
        resetAnimator.setFloatValues(slideOffset, 0);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                audioButton.setTranslationX(value);
            }
        });

        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears both the tick and any pending long-press task before detaching.
                timerHandler.removeCallbacksAndMessages(null);
                removeSelf();
            }
        });

        pulseAnimation = new ScaleAnimation
                (1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(600);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setRepeatCount(Animation.INFINITE);

        appearAnimation = new ScaleAnimation
                (0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        appearAnimation.setDuration(500);
        appearAnimation.setFillAfter(true);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                audioButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Returns a new Bundle on each call, so finishRecording can add the duration key without
     * touching the extras of other events.
     */
    private Bundle buildSourceBundle() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(source)) {
            bundle.putString("source", source);
        }
        return bundle;
    }

    /**
     * Watches the activities of the whole Application, and LifecycleCancelListener filters them
     * down to this view's host. Nothing is registered when no Activity can be found from the
     * context.
     */
    private void registerLifecycle() {
        lifecycleCallbacks = new LifecycleCancelListener(this);
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * The lifecycle listener is dropped here only when a ViewGroup parent existed;
     * onDetachedFromWindow covers the other path.
     */
    private void removeSelf() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            unregisterLifecycle();
        }
    }

    private void unregisterLifecycle() {
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity != null && lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
    }

    /**
     * Called from DelayedStartTask.show() after the layout is attached; it fires the
     * record_audio_start event with the source extras.
     */
    public void startRecording() {
        audioIcon.startAnimation(pulseAnimation);
        registerLifecycle();
        CommentSDK.getInstance().dispatchWithExtras("record_audio_start", buildSourceBundle());
    }

    /**
     * action is the MotionEvent action that ended the press; anything other than ACTION_UP counts
     * as a cancel.
     */
    protected void finishRecording(int action) {
        // With no parent, for example after a timeout or a pause has already removed the layout,
        // nothing is reported or animated and only the counter is reset.
        if (getParent() != null) {
            if (audioListener != null) {
                audioListener.setDurationRange(minRecordTime, maxRecordTime);
                // Example on a 1080 px screen: a finger dragged 300 px left gives a translation of
                // -255, within 360, so the take finishes; dragged 500 px it gives -425, so the
                // recorder is stopped as a cancel.
                if (action == MotionEvent.ACTION_UP && Math.abs(audioButton.getTranslationX()) <= thirdScreenWidth) {
                    audioListener.onFinish(recordedSeconds, buildSourceBundle());
                    Bundle bundle = buildSourceBundle();
                    // recordedSeconds is read here, before it is zeroed at the end of this method.
                    bundle.putLong("duration", recordedSeconds);
                    CommentSDK.getInstance().dispatchWithExtras("record_audio_finish", bundle);
                } else {
                    audioListener.stop();
                    CommentSDK.getInstance().dispatchWithExtras("slide_left_to_cancel", buildSourceBundle());
                }
            }
            if (countDownStrategy != null) {
                countDownStrategy.hide();
            }
            // Animates from the current drag position back to 0; its end listener stops the ticks
            // and removes the layout.
            resetAnimator.setFloatValues(audioButton.getTranslationX(), 0);
            resetAnimator.start();
        }
        recordedSeconds = 0;
    }

    public void cancelPulse() {
        pulseAnimation.cancel();
    }

    /**
     * Stops the recorder without reporting a duration, then tears down the same way a timeout
     * does.
     */
    public void cancelRecording() {
        if (this.audioListener != null) {
            this.audioListener.stop();
        }
        onRecordDone();
    }

    /**
     * Removes the layout at once, without the slide-back animation, and stops the tick.
     */
    void onRecordDone() {
        Log.e("", "### onRecordDone");
        if (this.countDownStrategy != null) {
            this.countDownStrategy.hide();
        }
        removeSelf();
        timerHandler.removeMessages(1001);
    }

    public float getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * TimerHandler reposts itself every second, so its messages must be cleared here, or the ticks
     * would go on after the view is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timerHandler.removeCallbacksAndMessages(null);
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
        }
        if (appearAnimation != null) {
            appearAnimation.cancel();
        }
        unregisterLifecycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When prepare() has not been called since the last release, the result of this layout's
        // own onTouchEvent is used.
        if (longPressTask == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                // Recording starts only if the finger stays down for 300 ms; a quicker release
                // removes this callback first.
                timerHandler.postDelayed(longPressTask, 300);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelPulse();
                slideOffset = event.getRawX() < halfScreenWidth ? halfScreenWidth : (touchDownX - event.getRawX());
                timerHandler.removeCallbacks(longPressTask);
                Log.e("", "### MotionEvent.ACTION_UP " + event.getAction());
                // Must run before the timer text reset and before longPressTask is cleared,
                // because it reads recordedSeconds and then zeroes it; the text that follows shows
                // 00:00.
                finishRecording(event.getAction());
                timerText.setText(TimeFormatter.formatDuration(recordedSeconds));
                timerHandler.removeMessages(1001);
                // Clearing the task makes later touches fall through until prepare() is called
                // again.
                longPressTask = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // The button follows the finger while it stays within half the screen width of its
                // rest spot. It also follows when the finger moves right and is at or past the
                // button's left edge, which lets the button come back after a long left drag.
                if (Math.abs(audioButton.getTranslationX()) <= halfScreenWidth
                        || (event.getRawX() > lastTouchX && event.getRawX() >= audioButton.getX())) {
                    // The translation is 85% of the finger's travel from touchDownX; for example,
                    // 200 px to the left gives -170.
                    int transX = (int) ((event.getRawX() - touchDownX) * .85f);
                    audioButton.setTranslationX(transX);
                    lastTouchX = event.getRawX();
                }
                break;
        }
        // Once a task is prepared every event is consumed, so the button receives the whole
        // gesture.
        return true;
    }

    /**
     * Takes dp and applies it to both width and height, keeping the button square; values of 0 or
     * less are ignored.
     */
    public void setAudioButtonHeight(int audioButtonHeight) {
        if (audioButtonHeight > 0 && audioButton != null) {
            ViewGroup.LayoutParams layoutParams = audioButton.getLayoutParams();
            float heightDp = audioButtonHeight;
            layoutParams.height = ScreenUtils.dpToPx(heightDp);
            layoutParams.width = ScreenUtils.dpToPx(heightDp);
            audioButton.setLayoutParams(layoutParams);
        }
    }

    public void setCancelArrowBg(int bgResId) {
        cancelArrow.setImageResource(bgResId);
    }

    public void setCountDownStragety(CountDown countDownStragety) {
        this.countDownStrategy = countDownStragety;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /**
     * TimerHandler reads maxRecordTime on every tick, so a change during recording moves the
     * cutoff.
     */
    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setMinRecordTime(int minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    /**
     * Readies the layout for one press: held for 300 ms, it shows over parent and records.
     */
    public void prepare(ViewGroup parent) {
        // Each call replaces the task, and a release clears it, so prepare() is needed again
        // before every press.
        longPressTask = new DelayedStartTask();
        longPressTask.layout = this;
        longPressTask.parent = parent;
        longPressTask.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The helper keeps this layout to reach its context for the login and permission checks.
        longPressTask.permissionHelper = new RecordPermissionHelper(this);
    }

    public void setOnAudioRecordListener(BaseRecorder audioListener) {
        this.audioListener = audioListener;
    }

    public void setSubContainerBackground(Drawable drawable) {
        subContainer.setBackground(drawable);
    }

    public void setSubContainerBackgroundColor(int subContainerBackgroundColor) {
        subContainer.setBackgroundColor(subContainerBackgroundColor);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through getResources().
     */
    public void setTimerTextColor(int timerTextColorResId) {
        this.timerText.setTextColor(getResources().getColor(timerTextColorResId));
    }

    /**
     * Holds the layout weakly, so the Application-level callback list does not keep the view and
     * its activity alive.
     */
    private static class LifecycleCancelListener implements Application.ActivityLifecycleCallbacks {
        private final WeakReference<AudioRecordLayout> layoutRef;

        public LifecycleCancelListener(AudioRecordLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e("", "### cancel on pause : " + activity);
            AudioRecordLayout layout = layoutRef.get();
            // Acts only for the layout's own host activity and only while the layout is attached;
            // pauses of other activities are ignored.
            if (layout != null && layout.getParent() != null) {
                Activity host = ActivityUtils.getActivity(layout.getContext());
                if (host != null && activity == host) {
                    Log.e("", "### cancel on pause : " + activity + ", host : " + host);
                    layout.cancelRecording();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("", "### cancel on stop : " + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Runs on the tick handler 300 ms after ACTION_DOWN. It shows the layout only when
     * ensureRecordPermission() passes; otherwise that check starts a login or a permission
     * request, and this press records nothing.
     */
    private class DelayedStartTask implements Runnable {
        AudioRecordLayout layout;
        ViewGroup.LayoutParams layoutParams;
        private RecordPermissionHelper permissionHelper;
        private ViewGroup parent;

        private void show() {
            // Detaches from any previous parent first, because addView throws if the view already
            // has one.
            layout.removeSelf();
            parent.addView(layout, layoutParams);
            layout.audioButton.setScaleX(1f);
            layout.audioButton.setScaleY(1f);
            // Kept hidden until appearAnimation starts and its listener sets it visible, so the
            // button first shows at 0.8 scale.
            layout.audioButton.setVisibility(INVISIBLE);
            layout.audioButton.startAnimation(layout.appearAnimation);
            layout.startRecording();
            if (layout.audioListener != null) {
                layout.audioListener.start();
            }
            layout.recordedSeconds = 0;
            // The first tick comes after one second; TimerHandler then reschedules itself.
            layout.timerHandler.sendEmptyMessageDelayed(1001, 1000);
        }

        @Override
        public void run() {
            if (permissionHelper.ensureRecordPermission()) {
                show();
            }
        }
    }

    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each tick adds a second before it is displayed, so the first tick shows 00:01.
            timerText.setText(TimeFormatter.formatDuration(++recordedSeconds));
            // Example with a maximum of 60 and a 10 s countdown: at 50 s the interval is 10 and
            // showCount(10) is called; at 60 s the interval is 0, the recorder gets onFinish(60)
            // and the layout is removed.
            int interval = maxRecordTime - recordedSeconds;
            if (interval <= 0) { // time is arrived.
                if (audioListener != null) {
                    audioListener.onFinish(recordedSeconds, buildSourceBundle());
                }
                // A finger that is still down then releases into finishRecording with no parent,
                // so no second report is made.
                onRecordDone();
            } else {
                if (countDownStrategy != null && interval <= countDownStrategy.getDuration()) {
                    countDownStrategy.showCount(interval);
                }

                sendEmptyMessageDelayed(1001, 1000);
            }
        }
    }
}
