// Stand-in for MarsDaemon's com.marswin89.marsdaemon.RestartCounter (the library is not served by
// any registry).
package com.marswin89.marsdaemon;

import android.content.Context;

/**
 * Counts how often the daemon restarted the app's process, in SharedPreferences.
 */
public class RestartCounter {
    private static final String PREFS = "mars_restart_counter";

    /**
     * The user left the app on purpose: the count starts again from zero.
     */
    public static void clearWhenAppQuit(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
