package com.belvalin.util.locale;

import android.app.Activity;
import android.content.Context;

import com.brivotec.utils.LocaleUtils;

/**
 * Switches the UI language: the application's resources, and the given activity's when there is
 * one.
 */
public final class LanguageSwitcher {

    private LanguageSwitcher() {
    }

    public static void apply(Context context, String language, Activity activity) {
        LocaleUtils.applyLanguage(context.getApplicationContext(), language);
        if (activity != null) {
            LocaleUtils.applyLanguage(activity, language);
        }
    }
}
