package com.belvalin.mvp.ui.localnews.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

/**
 * The local-news channel's saved place and last weather, in the "local_news" prefs. The
 * presenter's saveLocationInfo keeps the weather's latitude in the woeid slot and its longitude in
 * the city slot.
 */
public class LocalNewsPrefs {
    private static final LocalNewsPrefs instance = new LocalNewsPrefs();

    public static LocalNewsPrefs getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("local_news", Context.MODE_PRIVATE);
    }

    public String getLatitude() {
        return getWoeid();
    }

    public String getLongitude() {
        return getPrefs().getString("city", "");
    }

    public String getWoeid() {
        return getPrefs().getString("woeid", "");
    }

    public void setWoeid(String woeid) {
        getPrefs().edit().putString("woeid", woeid).apply();
    }

    public void setCity(String city) {
        getPrefs().edit().putString("city", city).apply();
    }

    public void setWeatherCode(String code) {
        getPrefs().edit().putString("weather_code", code).apply();
    }

    public long getWeatherTime() {
        return getPrefs().getLong("weather_time", 0L);
    }

    public void setWeatherTime(long time) {
        getPrefs().edit().putLong("weather_time", time).apply();
    }

    public String getWeatherCondition() {
        return getPrefs().getString("weather_condition", "");
    }

    public void setWeatherCondition(String condition) {
        getPrefs().edit().putString("weather_condition", condition).apply();
    }

    public String getWeatherDate() {
        return getPrefs().getString("weather_date", "");
    }

    public void setWeatherDate(String date) {
        getPrefs().edit().putString("weather_date", date).apply();
    }

    public String getWeatherLocation() {
        return getPrefs().getString("weather_location", "");
    }

    public void setWeatherLocation(String location) {
        getPrefs().edit().putString("weather_location", location).apply();
    }

    public int getTemperature() {
        return getPrefs().getInt("temperature", 0);
    }

    public void setTemperature(int temperature) {
        getPrefs().edit().putInt("temperature", temperature).apply();
    }

    public int getHighTemperature() {
        return getPrefs().getInt("high_temperature", 0);
    }

    public void setHighTemperature(int temperature) {
        getPrefs().edit().putInt("high_temperature", temperature).apply();
    }

    public int getLowTemperature() {
        return getPrefs().getInt("low_temperature", 0);
    }

    public void setLowTemperature(int temperature) {
        getPrefs().edit().putInt("low_temperature", temperature).apply();
    }

    /**
     * Forgets the saved place and weather, as when the language changes.
     */
    public void clearAll() {
        getPrefs().edit().clear().apply();
    }
}
