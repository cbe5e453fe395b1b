package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash settings from the server: the static splash image (url and "width-height" size), the
 * GIF splashes and their volume, and a few display flags, kept in the "splash_cache" preferences.
 * The GIF splash list is kept in memory.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private List gifSplashes = new ArrayList();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("splash_cache", Context.MODE_PRIVATE);
    }

    public String getSplashUrl() {
        return getPrefs().getString("splash_url", "");
    }

    public void setSplashUrl(String url) {
        getPrefs().edit().putString("splash_url", url).apply();
    }

    public String getSplashSize() {
        return getPrefs().getString("splash_size", "");
    }

    public void setSplashSize(String size) {
        getPrefs().edit().putString("splash_size", size).apply();
    }

    public void setGifSplashes(List gifSplashes) {
        this.gifSplashes = gifSplashes != null ? gifSplashes : new ArrayList();
    }

    public void setGifSplashVolume(String volume) {
        getPrefs().edit().putString("gif_splash_volume", volume).apply();
    }

    public void setShowAttitude(boolean show) {
        getPrefs().edit().putBoolean("show_attitude", show).apply();
    }

    public void setAdImage(String url) {
        getPrefs().edit().putString("ad_img", url).apply();
    }

    public void setExtParams(String params) {
        getPrefs().edit().putString("ext_params", params).apply();
    }

    public void setHiddenOffline(boolean hidden) {
        getPrefs().edit().putBoolean("hidden_offline", hidden).apply();
    }
}
