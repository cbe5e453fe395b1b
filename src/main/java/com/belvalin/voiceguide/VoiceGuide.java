/*
 * Shows a one-time hint view inside a given ViewGroup, placed above the parent of the audio
 * comment count view. A flag in a RemoteConfig-backed singleton records that the hint was shown,
 * so later calls return at once. The layout work is posted to the group's message queue, and the
 * hint is removed on click or after 5000 ms by one runnable that holds weak references.
 */
package com.belvalin.voiceguide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.config.RemoteConfig;
import com.belvalin.R;

import java.lang.ref.WeakReference;

/**
 * <p>VoiceGuide shows a one-time guide above the audio comment quantity view.
 * The guide is removed when it is clicked or after five seconds.</p>
 * <p>In short, it's just a audio function indicator.</p>
 */
public class VoiceGuide {

    public void showVoiceGuide(ViewGroup vg) {
        // The shown flag is read at call time, but it is written only when the posted runnable
        // runs.
        if (VoiceGuidePrefs.getInstance().isGuideShown()) {
            return;
        }

        if (vg == null) {
            return;
        }

        vg.post(new Runnable() {
            @Override
            public void run() {
                // Mark guide shown
                VoiceGuidePrefs.getInstance().markGuideShown();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // vg must contain R.id.tv_audio_comment_quantity; the vertical position comes from
                // the top of that view's parent.
                View relativeLayout = (View) vg.findViewById(R.id.tv_audio_comment_quantity).getParent();
                // The hint sits 55dp above the parent's top; at density 2 with a top of 300px, the
                // margin is 300 - 110 = 190px and the start margin is 20px. The margin goes
                // negative when the top is under 55dp.
                int marginHeight = relativeLayout.getTop() - ScreenUtils.dpToPx(vg.getContext(), 55.0F);
                int marginStart = ScreenUtils.dpToPx(vg.getContext(), 10.0F);

                params.setMargins(marginStart, marginHeight, 0, 0);

                // attachToRoot is false, so the RelativeLayout params given to addView below are
                // the ones used.
                View voiceGuideLayout =
                        LayoutInflater.from(vg.getContext()).inflate(R.layout.click_voice_guide_layout, vg, false);
                vg.addView(voiceGuideLayout, params);

                // The same runnable serves both the click and the 5000 ms timeout.
                RemoveViewRunnable runnable = new RemoveViewRunnable(vg, voiceGuideLayout);
                voiceGuideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runnable.run();
                    }
                });

                vg.postDelayed(runnable, 5000L);
            }
        });
    }

    private static class RemoveViewRunnable implements Runnable {

        /**
         * Weak references mean a pending delayed post does not keep the group or the hint alive;
         * run returns quietly if either has been collected.
         */
        private final WeakReference<ViewGroup> groupRef;
        private final WeakReference<View> viewRef;

        public RemoveViewRunnable(ViewGroup vg, View v) {
            this.groupRef = new WeakReference<ViewGroup>(vg);
            this.viewRef = new WeakReference<View>(v);
        }

        @Override
        public void run() {
            if (groupRef.get() == null || viewRef.get() == null) {
                return;
            }
            groupRef.get().removeView(viewRef.get());
        }
    }

    /**
     * Keeps the flag in RemoteConfig storage named "VoiceGuideRecorder", under key
     * "click_audio_guide", which defaults to false; getInstance creates the single instance lazily
     * with double-checked locking.
     */
    private static class VoiceGuidePrefs extends RemoteConfig {
        private static VoiceGuidePrefs instance;

        private VoiceGuidePrefs() {
            super("VoiceGuideRecorder");
        }

        public static VoiceGuidePrefs getInstance() {
            if (instance == null) {
                synchronized (VoiceGuidePrefs.class) {
                    if (instance == null) {
                        instance = new VoiceGuidePrefs();
                    }
                }
            }
            return instance;
        }

        void markGuideShown() {
            saveBoolean("click_audio_guide", true);
        }

        boolean isGuideShown() {
            return getBoolean("click_audio_guide", false);
        }
    }
}
