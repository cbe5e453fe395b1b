/*
 * Requests or gives up audio focus for the music stream and reports whether the system granted the
 * request; a null activity returns false without touching the AudioManager.
 */
package com.milavia.video.mvp.detail.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {
    public static boolean setAudioFocus(boolean focus, Activity activity) {
        boolean ret = false;
        if (activity == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (focus) {
            // Focus is requested as a transient gain, with no change listener.
            ret = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            ret = audioManager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return ret;
    }
}
