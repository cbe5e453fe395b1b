/*
 * Reads and writes quick-read settings in the private notify.pref store, and writes go through
 * apply, so they are asynchronous. The last refresh time is also kept in a static field so checks
 * can skip the store: 0 means not loaded yet and -1 means none recorded.
 */
package com.belvalin.quickread;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DynamicConfig;

/**
 * 快讯应用配置类
 */
public final class QuickReadPrefs {

    private static volatile long cachedRefreshTime = 0;
    private static QuickReadPrefs instance = new QuickReadPrefs();

    private QuickReadPrefs() {
    }

    public static QuickReadPrefs getInstance() {
        return instance;
    }

    public void setLastCacheIndex(long idx) {
        this.getPrefs().edit().putLong("last_cache_index", idx).apply();
    }

    public void setOnlyNewsId(String id) {
        this.getPrefs().edit().putString("only_news_id", id).apply();
    }

    public void setFirstVibrate(boolean val) {
        this.getPrefs().edit().putBoolean("frist_vibrate", val).apply();
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("notify.pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 if reading the stored value throws.
     */
    public long getLastCacheIndex() {
        long index = 0L;
        try {
            index = this.getPrefs().getLong("last_cache_index", 0L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return index;
    }

    public boolean isFirstVibrate() {
        return this.getPrefs().getBoolean("frist_vibrate", false);
    }

    public String getOnlyNewsId() {
        return this.getPrefs().getString("only_news_id", "");
    }

    public void saveRefreshTime() {
        cachedRefreshTime = System.currentTimeMillis();
        this.getPrefs().edit().putLong("last_refresh_ts", cachedRefreshTime).apply();
    }

    private long loadRefreshTime() {
        if (cachedRefreshTime > 0) {
            return cachedRefreshTime;
        }
        cachedRefreshTime = this.getPrefs().getLong("last_refresh_ts", -1L);
        return cachedRefreshTime;
    }

    /**
     * Due when no refresh is recorded, or when more milliseconds have passed than
     * getQuickReadDelay returns. Example: a delay of 3,600,000 and a refresh two hours ago give
     * 7,200,000, so it is due.
     */
    public boolean isRefreshDue() {
        if (cachedRefreshTime == -1) {
            return true;
        } else {
            long timeDiff = System.currentTimeMillis() - this.loadRefreshTime();
            return timeDiff > DynamicConfig.getInstance().getQuickReadDelay();
        }
    }

    /**
     * Resetting the cache to 0 makes the next check read the store, where the key is gone, so a
     * refresh becomes due.
     */
    public void clearRefreshTime() {
        cachedRefreshTime = 0L;
        this.getPrefs().edit().remove("last_refresh_ts").apply();
    }
}
