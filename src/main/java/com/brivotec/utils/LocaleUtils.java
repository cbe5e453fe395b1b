package com.brivotec.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies a language code such as "hi" to a context's resources. An empty code changes nothing.
 */
public class LocaleUtils {
    public static void applyLanguage(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void applyLocale(Context context, String language) {
        applyLanguage(context, language);
    }

    public static void updateLocale(Context context, String language) {
        applyLanguage(context, language);
    }

    /**
     * Wraps base after applying the language to its resources, so wrappers below it keep their
     * behaviour.
     */
    public static ContextWrapper wrapContext(Context base, String language) {
        applyLanguage(base, language);
        return new ContextWrapper(base);
    }
}
