/*
 * Stores two per-language flags in the "category-config" preferences: whether categories are
 * customized and whether that choice was uploaded. Each key is prefixed with the current language
 * from LanguageManager, so switching language reads a separate pair of flags.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;
import com.belvalin.host.LanguageManager;

public class CustomizeCategoryConfig {

    private static CustomizeCategoryConfig INSTANCE = new CustomizeCategoryConfig();

    private CustomizeCategoryConfig() {
    }

    public static CustomizeCategoryConfig getInstance() {
        return INSTANCE;
    }

    /**
     * If getLanguage returns "en", the keys become "encustomize-cate" and
     * "encustomize-cate-upload"; the prefix is re-read on every call.
     */
    private String getUserPrefix() {
        return LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
    }

    private String getCustomizeCateKey() {
        return getUserPrefix() + "customize-cate";
    }

    private String getCustomizeCateUploadKey() {
        return getUserPrefix() + "customize-cate-upload";
    }

    public void setCustomizeCate(boolean isCustomizeCate) {
        getPrefs().edit().putBoolean(getCustomizeCateKey(), isCustomizeCate).apply();
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("category-config", Context.MODE_PRIVATE);
    }

    public void setCustomizeCateUpload(boolean isUpload) {
        getPrefs().edit().putBoolean(getCustomizeCateUploadKey(), isUpload).apply();
    }

    /**
     * Both flags read false until they are set for the current language.
     */
    public boolean isCustomizeCate() {
        return getPrefs().getBoolean(getCustomizeCateKey(), false);
    }

    public boolean isCustomizeCateUpload() {
        return getPrefs().getBoolean(getCustomizeCateUploadKey(), false);
    }
}
