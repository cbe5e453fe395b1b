/*
 * Base for a recording flow on the SDK's shared recorder: start prepares it and stops the
 * AudioPlayer, and onFinish checks the duration against the set range. Takes that are too short or
 * too long go through stop, which releases the recorder. An accepted take sets recording and
 * reaches onFileReady through the recorder callback. Both bounds start at 0, so until
 * setDurationRange is called every positive duration counts as too long.
 */
package com.brivotec.comment.record.core;

import android.os.Bundle;
import android.util.Log;

import com.brivotec.audio.record.RecordCallback;
import com.brivotec.audio.record.AudioRecorder;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.utils.ToastUtils;

public abstract class BaseRecorder {

    private AudioRecorder recorder = CommentSDK.getInstance().getAudioRecorder();
    private boolean recording;

    private int minDuration;
    private int maxDuration;

    public void start() {
        recorder.prepare();
        AudioPlayer.getInstance().paused = true;
        AudioPlayer.getInstance().stop();
        // Cleared so that a stop before any accepted finish releases the recorder.
        recording = false;
    }

    /**
     * 当设定最低时长时，小于最低时长
     */
    protected void onTooShort(int duration) {
        stop();
        showToast(R.string.audio_too_short);
    }

    public void setDurationRange(int min, int max) {
        min = Math.max(0, min);
        max = Math.max(0, max);

        this.minDuration = min;
        this.maxDuration = max;
    }

    public void onFinish(final int duration, Bundle bundle) {
        AudioPlayer.getInstance().paused = false;
        Log.e("", "### record onFinish : " + duration);
        // With a range of 1 to 60, a duration of 0 is too short and 61 is too long; both bounds
        // are inclusive.
        if (duration < minDuration) {
            onTooShort(duration);
            CommentSDK.getInstance().dispatchWithExtras("record_too_short", bundle);
        } else if (duration > maxDuration) {
            onTooLong(duration);
        } else {
            recording = true;
            recorder.setCallback(new RecordCallback() {
                @Override
                public void onRecordFinished(String file) {
                    Log.e("", "### new audio file : " + file);
                    onFileReady(file, duration, "aac");
                }
            });
        }
    }

    protected abstract void onFileReady(String file, int duration, String extension);

    public void stop() {
        AudioPlayer.getInstance().paused = false;

        // After an accepted take recording is true, so the recorder is left alone; the flag is
        // then reset, so a second stop does release.
        if (!recording) {
            recorder.release();
        }

        recording = false;
    }

    /**
     * 当设定最大时长时，超过最大时长
     */
    protected void onTooLong(int duration) {
        stop();
    }

    protected void showToast(int errorRes) {
        if (CommentSDK.getInstance().getContext() != null) {
            ToastUtils.show(CommentSDK.getInstance().getContext(), errorRes);
        }
    }
}
