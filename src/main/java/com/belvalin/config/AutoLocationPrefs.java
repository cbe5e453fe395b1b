/*
 * Stores the auto-detected location status and the chosen city in the "auto_location_file"
 * preferences. Every key starts with the current language code from LanguageManager. City name and
 * city key are also split by whether UserManager2 reports a Facebook user, so a change of language
 * or account reads a different slot. All writes use apply, so they reach disk asynchronously.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;
import com.belvalin.host.LanguageManager;
import com.belvalin.account.UserManager2;

public class AutoLocationPrefs {
    private static final AutoLocationPrefs instance = new AutoLocationPrefs();

    /**
     * Only ever written: it holds the last value passed to saveLocationStatus, or the empty string
     * set by clearAll.
     */
    private String locationStatus = "";

    public static AutoLocationPrefs getInstance() {
        return instance;
    }

    private AutoLocationPrefs() {

    }

    /**
     * The status key has the language prefix but no user-type suffix, so Facebook and anonymous
     * users share one entry; language "en" gives "en_auto_location_status".
     */
    public void saveLocationStatus(String locationStatus) {
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        getPrefs().edit().putString(country + "_auto_location_status", locationStatus).apply();
        this.locationStatus = locationStatus;
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("auto_location_file", Context.MODE_PRIVATE);
    }

    public String getCityName() {
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        // With language "en" and a Facebook user the key is "en_city_name_fb_user"; a key that was
        // never saved reads as "".
        String type = UserManager2.getInstance().isFacebookUser() ? "_fb_user" : "_anonymous_user";

        return getPrefs().getString(country + "_city_name" + type, "");
    }

    public void saveCityName(String cityName) {
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());

        String type = UserManager2.getInstance().isFacebookUser() ? "_fb_user" : "_anonymous_user";

        getPrefs().edit().putString(country + "_city_name" + type, cityName).apply();
    }

    public String getCityKey() {
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        String type = UserManager2.getInstance().isFacebookUser() ? "_fb_user" : "_anonymous_user";
        return getPrefs().getString(country + "_city_key" + type, "");
    }

    public void saveCityKey(String cityKey) {
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        String type = UserManager2.getInstance().isFacebookUser() ? "_fb_user" : "_anonymous_user";
        getPrefs().edit().putString(country + "_city_key" + type, cityKey).apply();
    }

    /**
     * Empties the city key and city name for the current language and user type only. The stored
     * location status and other languages' entries are left untouched.
     */
    public void clearAll() {
        locationStatus = "";
        saveCityKey("");
        saveCityName("");
    }
}
