/*
 * Saves the user's feedback contact type and contact value in the "feedback-config" preferences.
 * It writes with commit, so the values are on disk when a save returns. Reads return "" when
 * nothing has been saved.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

public class FeedbackConfig {
    public void saveContactType(String type) {
        getPrefs().edit().putString("contact-type", type).commit();
    }

    public String getContactType() {
        return getPrefs().getString("contact-type", "");
    }

    public void saveContact(String contact) {
        getPrefs().edit().putString("contact", contact).commit();
    }

    public String getContact() {
        return getPrefs().getString("contact", "");
    }

    /**
     * Looks up the context on each call, so eager creation of the singleton below needs no
     * context.
     */
    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("feedback-config", Context.MODE_PRIVATE);
    }

    private static FeedbackConfig instance = new FeedbackConfig();

    public static FeedbackConfig getInstance() {
        return instance;
    }

    private FeedbackConfig() {
    }
}
