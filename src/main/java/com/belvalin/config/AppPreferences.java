package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

/**
 * How many times the network switched to mobile data, kept in the "config" preferences.
 */
public final class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public int getMobileNetTimes() {
        return getPrefs().getInt("mobile_net_times", 0);
    }

    public void setMobileNetTimes(int times) {
        getPrefs().edit().putInt("mobile_net_times", times).apply();
    }
}
