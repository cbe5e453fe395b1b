package com.belvalin.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;

import java.util.Locale;

/**
 * Keeps the chosen content language and the last bound push token in the "config" preferences.
 * A null context reads as no language.
 */
public final class LanguageManager {

    private static final String PREFS_NAME = "config";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_PUSH_PACKAGE = "push_package";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The application's prefs: activities ask from attachBaseContext, before their own context works.
     */
    private SharedPreferences getPrefs(Context context) {
        Context appContext = BelvaLinSdk.getContext() != null ? BelvaLinSdk.getContext() : context;
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved language code, such as "hi", or "" when none was chosen yet.
     */
    public String getLanguage(Context context) {
        if (context == null) {
            return "";
        }
        return getPrefs(context).getString(KEY_LANGUAGE, "");
    }

    public String getCountry(Context context) {
        return getLanguage(context);
    }

    public Locale getLocale(Context context) {
        return new Locale(getLanguage(context));
    }

    /**
     * The native name of the saved language, or "" when none is saved.
     */
    public String getLanguageName(Context context) {
        Language language = Language.fromCode(getLanguage(context));
        return language != null ? language.getDisplayName() : "";
    }

    public boolean hasLanguage(Context context) {
        return !TextUtils.isEmpty(getLanguage(context));
    }

    public void saveLanguage(Context context, String language) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString(KEY_LANGUAGE, language != null ? language : "").apply();
    }

    public void clearLanguage(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove(KEY_LANGUAGE).apply();
    }

    /**
     * True for a code of one of the app's languages.
     */
    public boolean isLanguageValid(Context context, String language) {
        return Language.fromCode(language) != null;
    }

    /**
     * True once the saved language is one of the app's languages.
     */
    public boolean isSupported(Context context) {
        return isLanguageValid(context, getLanguage(context));
    }

    public boolean isEnabled(Context context) {
        return isSupported(context);
    }

    public boolean isEnabledFor(Context context) {
        return isSupported(context);
    }

    public boolean isLocaleSupported(Context context) {
        return isSupported(context);
    }

    public boolean isPanelClickEnabled(Context context) {
        return isSupported(context);
    }

    public boolean isPublishSupported(Context context) {
        return isSupported(context);
    }

    /**
     * Hashed device ids are used for every language.
     */
    public boolean isHashedDeviceIdEnabled(Context context) {
        return true;
    }

    /**
     * Titles of the Indic languages are centered; English keeps the side-by-side layout.
     */
    public boolean useCenteredTitle(Context context) {
        return !isEnglish(context);
    }

    /**
     * True when the user turned notifications off in the settings ("open.notify.states").
     */
    public boolean isPushSuppressed(Context context) {
        if (context == null) {
            return false;
        }
        return !getPrefs(context).getBoolean("open.notify.states", true);
    }

    private boolean isLanguage(Context context, Language language) {
        return language == Language.fromCode(getLanguage(context));
    }

    public boolean isEnglish(Context context) {
        return isLanguage(context, Language.EN);
    }

    public boolean isHindi(Context context) {
        return isLanguage(context, Language.HI);
    }

    public boolean isTamil(Context context) {
        return isLanguage(context, Language.TA);
    }

    public boolean isTelugu(Context context) {
        return isLanguage(context, Language.TE);
    }

    public boolean isMalayalam(Context context) {
        return isLanguage(context, Language.ML);
    }

    public boolean isPunjabi(Context context) {
        return isLanguage(context, Language.PA);
    }

    public boolean isMarathi(Context context) {
        return isLanguage(context, Language.MR);
    }

    /**
     * The package name and token last bound for push, as [packageName, token], or null when
     * either is missing.
     */
    public String[] getStoredTokens(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = getPrefs(context).getString(KEY_PUSH_PACKAGE, "");
        String token = getPrefs(context).getString(KEY_PUSH_TOKEN, "");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new String[]{packageName, token};
    }

    public void clearStoredTokens(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove(KEY_PUSH_PACKAGE).remove(KEY_PUSH_TOKEN).apply();
    }

    /**
     * Drops what was stored for the signed-in user: the bound push token.
     */
    public void clearUserData(Context context) {
        clearStoredTokens(context);
    }
}
