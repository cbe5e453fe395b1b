/*
 * Keeps a per-language tips JSON in shared preferences and answers settings from it through one
 * shared instance. saveTips stores the whole JSON string but keeps only the current language's
 * object in memory, and loadTips rebuilds that object from preferences when it is missing. The
 * same preference file also holds the user group, which setGroup copies to DeviceConfig and
 * analytics.
 */
package com.belvalin.dialog.videotips;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceConfig;
import com.belvalin.statistics.Analytics;
import com.belvalin.host.LanguageManager;
import com.belvalin.support.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTipsConfig {
    private static final VideoTipsConfig instance = new VideoTipsConfig();

    public static VideoTipsConfig getInstance() {
        return instance;
    }

    private JSONObject tipsJson = null;

    private void loadTips() {
        // A null cache, which includes stored JSON with no entry for the current language, makes
        // each call reread preferences.
        if (tipsJson == null) {
            String tips =
                    SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_tips_pref")
                            .getString("video_tips", "");
            if (TextUtils.isEmpty(tips)) {
                return;
            }
            JSONObject jsTips = null;
            try {
                jsTips = new JSONObject(tips);
            } catch (JSONException e) {
                // Bad JSON is only logged, leaving the cache null.
                e.printStackTrace();
            }
            if (jsTips != null) {
                tipsJson = jsTips.optJSONObject(
                        LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));
            }
        }
    }


    public void saveTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            // Empty input is stored as an empty object, which clears the cache.
            tips = "{}";
        }
        try {
            // Unparseable input throws here, before the cache or the preferences change.
            JSONObject jsData = new JSONObject(tips);
            tipsJson =
                    jsData.optJSONObject(LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));

            SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_tips_pref")
                    .edit()
                    .putString("video_tips", tips)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDoubleClickEnabled(boolean enabled) {
        SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_tips_pref")
                .edit()
                .putBoolean("double_click", enabled)
                .apply();
    }

    public String getGroup() {
        return SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_tips_pref")
                .getString("group", "");
    }

    public void setGroup(String group) {
        DeviceConfig.getInstance().saveGroup(group);

        SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_tips_pref")
                .edit()
                .putString("group", group)
                .apply();

        Log.e("", "### user group : " + group);

        if (!TextUtils.isEmpty(group)) {
            Analytics.setUserProperty("group", group);
        }
    }

    public int getJioPreloadNum() {
        loadTips();

        if (tipsJson != null) {
            // A language entry without the key yields -1; with no entry at all the default is 10.
            return tipsJson.optInt("jio_preload_num", -1);
        }
        return 10;
    }
}
