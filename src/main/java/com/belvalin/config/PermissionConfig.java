/*
 * Records permission grant states as booleans in the "permission-config" preferences, keyed by the
 * permission string passed in. Unlike the other config classes it uses a Context it holds itself,
 * so setContext must be called before any grant, revoke or query.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionConfig {
    private Context context;

    private static PermissionConfig instance = new PermissionConfig();

    public static PermissionConfig getInstance() {
        return instance;
    }

    private PermissionConfig() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void grant(String permission) {
        getPrefs().edit().putBoolean(permission, true).apply();
    }

    public void revoke(String permission) {
        getPrefs().edit().putBoolean(permission, false).apply();
    }

    /**
     * A permission that was never recorded reads as not granted.
     */
    public boolean isGranted(String permission) {
        return getPrefs().getBoolean(permission, false);
    }

    /**
     * Performs the same lookup as isGranted("p_contacts").
     */
    public boolean isContactsGranted() {
        return getPrefs().getBoolean("p_contacts", false);
    }

    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("permission-config", Context.MODE_PRIVATE);
    }
}
