package com.belvalin.analytics.prompt;

import android.app.Activity;
import android.widget.Toast;

import com.belvalin.R;
import com.belvalin.statistics.Analytics;

/**
 * Tells the user the app is still setting up while the device is not registered yet.
 */
public final class RegistrationPrompt {

    private RegistrationPrompt() {
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, R.string.loading, Toast.LENGTH_SHORT).show();
        Analytics.logEvent("show_registration_prompt");
    }
}
