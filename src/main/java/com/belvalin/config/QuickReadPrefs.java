/*
 * Keeps the quick-read and lock-screen display switches in the "qr_ls-config" preferences. Each
 * switch has a "modified" marker; once the marker is set, the apply methods stop overwriting that
 * switch, so the user's explicit choice wins over values passed to applyQuickReadSetting or
 * applyLockScreenSetting. The markers are written with commit and the switches with apply.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;
import com.belvalin.quickread.QuickReadManager;

public class QuickReadPrefs {
    private static QuickReadPrefs instance = new QuickReadPrefs();

    private QuickReadPrefs() {
    }

    public static QuickReadPrefs getInstance() {
        return instance;
    }

    /**
     * Applies only when the quick-read switch is unmodified and AppSettings reports notifications
     * enabled. Turning the switch off also stops the QuickReadManager service.
     */
    public void applyQuickReadSetting(boolean show) {
        if (!getPrefs().getBoolean("modify_quick_read", false)) {
            if (AppSettings.getInstance().isNotifyEnabled()) {
                setShowQuickRead(show);

                if (!show) {
                    QuickReadManager.getInstance().stopService();
                }
            }
        }
    }

    /**
     * Applies only when the lock-screen switch is unmodified and AppSettings.isShowScreenNews is
     * true.
     */
    public void applyLockScreenSetting(boolean show) {
        if (!getPrefs().getBoolean("modify_lock_screen", false)) {
            if (AppSettings.getInstance().isShowScreenNews()) {
                setShowLockScreen(show);
            }
        }
    }

    /**
     * No method here clears this marker, so once set it stays set in this preferences file.
     */
    public void markQuickReadModified() {
        getPrefs().edit().putBoolean("modify_quick_read", true).commit();
    }

    public void setShowQuickRead(boolean showQuickRead) {
        getPrefs().edit().putBoolean("show_quick_read", showQuickRead).apply();
    }

    public void markLockScreenModified() {
        getPrefs().edit().putBoolean("modify_lock_screen", true).commit();
    }

    public void setShowLockScreen(boolean showLockScreen) {
        getPrefs().edit().putBoolean("show_lock_screen", showLockScreen).apply();
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("qr_ls-config", Context.MODE_PRIVATE);
    }

    public boolean isShowQuickRead() {
        return getPrefs().getBoolean("show_quick_read", false);
    }

    public boolean isShowLockScreen() {
        return getPrefs().getBoolean("show_lock_screen", false);
    }
}
