package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

/**
 * Times and flags around reading and registering, kept in the "daily_tips" preferences: when the
 * user last read an article and at which hour mark the daily tip was shown, the last list
 * refresh, and the flags of a language switch, an upgrade and a Facebook reset.
 */
public final class DailyTipStore {

    private static final DailyTipStore INSTANCE = new DailyTipStore();

    private DailyTipStore() {
    }

    public static DailyTipStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("daily_tips", Context.MODE_PRIVATE);
    }

    /**
     * Time of the last article read, in epoch milliseconds.
     */
    public void recordTime(long time) {
        getPrefs().edit().putLong("last_tip_time", time).apply();
    }

    public long getLastTipTime() {
        return getPrefs().getLong("last_tip_time", System.currentTimeMillis());
    }

    public int getLastTipHours() {
        return getPrefs().getInt("last_tip_hours", 0);
    }

    public void saveTipHours(int hours) {
        getPrefs().edit().putInt("last_tip_hours", hours).apply();
    }

    public void saveLastRefreshTime(long time) {
        getPrefs().edit().putLong("last_refresh_time", time).apply();
    }

    /**
     * Set when the channels are fetched again for a new language; registration then reports a
     * language switch.
     */
    public void setCategoryRefresh(boolean refresh) {
        getPrefs().edit().putBoolean("category_refresh", refresh).apply();
    }

    public boolean isLanguageSwitched() {
        return getPrefs().getBoolean("category_refresh", false);
    }

    /**
     * Set after an upgrade from a version that had a signed-in user.
     */
    public void setUpgraded(boolean upgraded) {
        getPrefs().edit().putBoolean("upgraded", upgraded).apply();
    }

    /**
     * True while the Facebook sign-in must not be carried over to a new language, so the device
     * registers again instead.
     */
    public boolean isFbReset() {
        return getPrefs().getBoolean("fb_reset", false);
    }

    public void setFbReset(boolean reset) {
        getPrefs().edit().putBoolean("fb_reset", reset).apply();
    }
}
