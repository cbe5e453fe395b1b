package com.belvalin.ad.utils;

import com.belvalin.BelvaLinSdk;

/**
 * Texts in the language the app is set to; the app's resources follow that language.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static String getString(int resId) {
        return BelvaLinSdk.getContext().getString(resId);
    }
}
