/*
 * Decides whether to show a tip promoting quick read and lock-screen news. The rule comes from the
 * remote "qr_ls_tips_config" JSON ("func", "interval" and the localized "tips"), while the start
 * time and the shown flag are stored locally. shouldShowTips combines the current QuickReadPrefs
 * switches with the days counted since markTime.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.host.LanguageManager;
import com.belvalin.timeago.DateUtils;

import org.json.JSONObject;

public class QuickReadTipsConfig extends RemoteConfig {
    private static final QuickReadTipsConfig instance = new QuickReadTipsConfig();

    public QuickReadTipsConfig() {
        super("qr_ls_tips_config");
    }

    public static QuickReadTipsConfig getInstance() {
        return instance;
    }

    @Override
    public void saveRemoteConfig(String response) {
        super.saveRemoteConfig(response);
    }

    /**
     * Returns false when the features the tip advertises are already on: func 1 checks quick read
     * alone, func 2 needs both quick read and lock screen, and any other func skips this check. It
     * then needs an interval to be configured, a recorded time, and at least interval days from
     * DateUtils.daysBetween(now, markedTime); interval 3 with a count of 2 returns false.
     */
    public boolean shouldShowTips() {
        int func = getFunc();

        if (func == 1) {
            if (QuickReadPrefs.getInstance().isShowQuickRead()) {
                return false;
            }
        } else if (func == 2) {
            if (QuickReadPrefs.getInstance().isShowQuickRead() && QuickReadPrefs.getInstance().isShowLockScreen()) {
                return false;
            }
        }

        int interval = getInterval();

        if (interval == -1) {
            return false;
        }

        long time = getTime();

        if (time == 0) {
            return false;
        }
        java.util.Date now = new java.util.Date();
        int days = DateUtils.daysBetween(now, new java.util.Date(time));

        if (days < interval) {
            return false;
        }

        return true;
    }

    public boolean isShown() {
        return getBoolean("show", false);
    }

    public void markShown() {
        saveBoolean("show", true);
    }

    /**
     * The time is recorded only while AppSettings.isLaunched is false; calls after that leave the
     * stored time unchanged.
     */
    public void markTime() {
        if (!AppSettings.getInstance().isLaunched()) {
            saveLong("time", System.currentTimeMillis());
        }
    }

    public String getTipsText() {
        JSONObject tipsJson = getJsonObject("tips");

        String language = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());

        if (tipsJson != null && !TextUtils.isEmpty(language)) {
            // optString gives "" when there is no entry for the language.
            return tipsJson.optString(language);
        }
        return "";
    }

    public long getTime() {
        return getLong("time", 0);
    }

    public int getFunc() {
        return optInt("func", 1);
    }

    private int getInterval() {
        return optInt("interval", -1);
    }
}
