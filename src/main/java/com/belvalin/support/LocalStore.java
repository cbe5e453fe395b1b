package com.belvalin.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.BelvaLinSdk;
import com.simple.database.callback.ResultCallback2;

/**
 * Keeps the media cooperation statement last fetched from the server, so the page can show it
 * before a new fetch answers. It is dropped when the language changes.
 */
public final class LocalStore {

    private static final String KEY_MEDIA_STATEMENT = "media_statement";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocalStore() {
    }

    private static SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }

    public static void save(String statement) {
        getPrefs().edit().putString(KEY_MEDIA_STATEMENT, statement).apply();
    }

    /**
     * The callback runs on the main thread with the stored statement, or "" when none is stored.
     */
    public static void loadMediaStatement(final ResultCallback2<String> callback) {
        final String statement = getPrefs().getString(KEY_MEDIA_STATEMENT, "");
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(statement);
                }
            });
        }
    }

    public static void clear() {
        getPrefs().edit().remove(KEY_MEDIA_STATEMENT).apply();
    }
}
