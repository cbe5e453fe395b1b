package com.belvalin.utils;

import android.content.Context;

import com.belvalin.statistics.event.Event;

/**
 * The app's current statistics session: the id that the events logged now carry.
 */
public final class AppSession {

    private static final AppSession instance = new AppSession();

    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    public String getSessionId(Context context) {
        Event.initSession();
        return Event.sessionId;
    }
}
