/*
 * Stores three video auto-play switches as booleans in the VideoAutoPlayConfig preferences: in
 * lists, in immersive mode and for audio in immersive mode. Each is false until set. The
 * overridden flag lives only in memory and is set through the chainable withOverride.
 */
package com.belvalin.config;

public class VideoAutoPlayConfig extends RemoteConfig {

    private static final VideoAutoPlayConfig INSTANCE = new VideoAutoPlayConfig();

    private boolean overridden = false;

    public VideoAutoPlayConfig() {
        super("VideoAutoPlayConfig");
    }

    public static VideoAutoPlayConfig getInstance() {
        return INSTANCE;
    }

    public void setAutoPlayInList(boolean autoPlay) {
        saveBoolean("auto_play_in_list", autoPlay);
    }

    public void setAutoPlayAudioInImmerse(boolean autoPlay) {
        saveBoolean("auto_play_audio_in_immerse", autoPlay);
    }

    public void setAutoPlayInImmerse(boolean autoPlay) {
        saveBoolean("auto_play_in_immerse", autoPlay);
    }

    public boolean isAutoPlayInList() {
        return getBoolean("auto_play_in_list", false);
    }

    public boolean isAutoPlayInImmerse() {
        return getBoolean("auto_play_in_immerse", false);
    }

    public boolean isAutoPlayAudioInImmerse() {
        return getBoolean("auto_play_audio_in_immerse", false);
    }

    public boolean isOverridden() {
        return overridden;
    }

    /**
     * Returns this so calls can chain, as in getInstance().withOverride(true).isAutoPlayInList().
     * The flag starts false in each new process.
     */
    public VideoAutoPlayConfig withOverride(boolean overridden) {
        this.overridden = overridden;
        return this;
    }
}
