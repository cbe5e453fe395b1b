package com.belvalin.dialog;

import android.content.Context;

/**
 * Developer override of the quiz page url, kept in the "test_url_config" prefs; empty when none
 * is set.
 */
public class TestUrlHelper {

    public static String getTestUrl(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("test_url_config", Context.MODE_PRIVATE).getString("quiz_url", "");
    }
}
