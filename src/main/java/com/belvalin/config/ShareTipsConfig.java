/*
 * Stores share-related tip texts and one image URL in the "tips-config" preferences, with one
 * entry per language code. Setters take the code as an argument, while getters read the entry for
 * the language LanguageManager currently reports. Each key is the code, a dash and a fixed suffix,
 * such as "hi-share_app_tips".
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;
import com.belvalin.R;

public class ShareTipsConfig {
    private static ShareTipsConfig instance = new ShareTipsConfig();

    private ShareTipsConfig() {
    }

    public static ShareTipsConfig getInstance() {
        return instance;
    }

    public void saveShareAppTips(String country, String tips) {
        getPrefs().edit().putString(country + "-share_app_tips", tips).apply();
    }

    /**
     * WhatsApp shares and shares to other apps use separate keys; an unset key gives "".
     */
    public String getShareArticleTips(boolean isWhatsapp) {
        String key = getCurrentCountry() + "-share_article_tips_others";

        if (isWhatsapp) {
            key = getCurrentCountry() + "-share_article_tips_whatsapp";
        }

        return getPrefs().getString(key, "");
    }

    public void saveShareArticleTips(String country, String tips, boolean isWhatsapp) {
        String key = country + "-share_article_tips_others";

        if (isWhatsapp) {
            key = country + "-share_article_tips_whatsapp";
        }
        getPrefs().edit().putString(key, tips).apply();
    }

    public String getShareAppTips() {
        return getPrefs().getString(getCurrentCountry() + "-share_app_tips", "");
    }

    public void saveClickWhatsapp(String country, String tips) {
        getPrefs().edit().putString(country + "-click_whatsapp", tips).apply();
    }

    public String getClickWhatsapp() {
        // Falls back to the bundled string resource when no server text is stored for the current
        // language.
        return getPrefs().getString(getCurrentCountry() + "-click_whatsapp", BelvaLinSdk.getContext().getString(
                R.string.click_whatsapp_tips
        ));
    }

    public void saveAfterClickWhatsapp(String country, String tips) {
        getPrefs().edit().putString(country + "-after_click_whatsapp", tips).apply();
    }

    public String getAfterClickWhatsapp() {
        // Falls back to a bundled resource in the same way as getClickWhatsapp.
        return getPrefs().getString(getCurrentCountry() + "-after_click_whatsapp", BelvaLinSdk.getContext().getString(
                R.string.after_click_whatsapp_tips
        ));
    }

    public void saveAfterClickWhatsappImg(String country, String url) {
        getPrefs().edit().putString(country + "-after_click_whatsapp_img", url).apply();
    }

    public String getAfterClickWhatsappImg() {
        return getPrefs().getString(getCurrentCountry() + "-after_click_whatsapp_img", "");
    }

    public void saveWhatsappShareGuide(String country, String tips) {
        getPrefs().edit().putString(country + "-whatsapp_share_guide", tips).apply();
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("tips-config", Context.MODE_PRIVATE);
    }

    /**
     * Uses the same language source as DynamicConfig, so both classes key entries the same way.
     */
    private String getCurrentCountry() {
        return LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
    }
}
