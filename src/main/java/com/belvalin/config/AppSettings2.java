package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

/**
 * Which one-time tips and guides were already shown, kept in the "config" preferences beside
 * AppSettings.
 */
public final class AppSettings2 {

    private static final AppSettings2 INSTANCE = new AppSettings2();

    private AppSettings2() {
    }

    public static AppSettings2 getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean isSwipeBackTipShown() {
        return getPrefs().getBoolean("swipe_back_tip_shown", false);
    }

    public void setSwipeBackTipShown(boolean shown) {
        getPrefs().edit().putBoolean("swipe_back_tip_shown", shown).apply();
    }

    public boolean isFavoriteTipShown() {
        return getPrefs().getBoolean("favorite_tip_shown", false);
    }

    public void setFavoriteTipShown(boolean shown) {
        getPrefs().edit().putBoolean("favorite_tip_shown", shown).apply();
    }

    public boolean isQuickChangeTipShown() {
        return getPrefs().getBoolean("quick_change_tip_shown", false);
    }

    public void setQuickChangeTipShown(boolean shown) {
        getPrefs().edit().putBoolean("quick_change_tip_shown", shown).apply();
    }

    public boolean isShareGuideShown() {
        return getPrefs().getBoolean("share_guide_shown", false);
    }

    public void markShareGuideShown() {
        getPrefs().edit().putBoolean("share_guide_shown", true).apply();
    }

    public boolean isCancelFavTipShown() {
        return getPrefs().getBoolean("cancel_fav_tip_shown", false);
    }

    public void markCancelFavTipShown() {
        getPrefs().edit().putBoolean("cancel_fav_tip_shown", true).apply();
    }

    /**
     * Keeps the time the article page was last resumed.
     */
    public void recordResume() {
        getPrefs().edit().putLong("last_resume_time", System.currentTimeMillis()).apply();
    }

    /**
     * The Me tab carries a badge until the offline entry was dealt with.
     */
    public boolean shouldShowMeBadge() {
        return getPrefs().getBoolean("offline_entry_new", true);
    }

    public void clearOfflineEntry() {
        getPrefs().edit().putBoolean("offline_entry_new", false).apply();
    }
}
