/*
 * Serves pull-to-refresh tip texts from the "refresh_config" remote JSON, where each text is an
 * object mapping language codes to strings. Both getters pick the entry for the language
 * LanguageManager currently reports.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.host.LanguageManager;

import org.json.JSONObject;

public class RefreshConfig extends RemoteConfig {
    private static final RefreshConfig instance = new RefreshConfig();

    private RefreshConfig() {
        super("refresh_config");
    }

    public static RefreshConfig getInstance() {
        return instance;
    }

    public String getRefreshTips() {
        return getLocalizedTips("refresh_tips");
    }

    /**
     * Returns "" when the object is missing, the language is empty, or there is no entry for that
     * language.
     */
    private String getLocalizedTips(String name) {
        JSONObject tipsJson = getJsonObject(name);
        String language = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());

        if (tipsJson != null && !TextUtils.isEmpty(language)) {
            return tipsJson.optString(language);
        }
        return "";
    }

    public String getFetchedTips() {
        return getLocalizedTips("fetched_tips");
    }
}
