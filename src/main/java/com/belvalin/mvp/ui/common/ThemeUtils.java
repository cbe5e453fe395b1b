package com.belvalin.mvp.ui.common;

import android.os.Build;

/**
 * The app draws under a translucent status bar on KitKat only; from Lollipop on it colours the bar.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean isStatusBarTranslucent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
