/*
 * Persists two independent integer indices, one for API hosts and one for log hosts, in the
 * private preferences file "host.config" under separate keys.
 */
package com.belvalin.host.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class HostConfig {
    /**
     * A null context reads as index 0, the same as the default when nothing has been stored yet.
     */
    public static int getHostIndex(Context context) {
        if (context == null) {
            return 0;
        }

        SharedPreferences preferences = context.getSharedPreferences("host.config", Context.MODE_PRIVATE);
        return preferences.getInt("host_index", 0);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background; a
     * null context makes this a no-op.
     */
    public static void setHostIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("host.config", Context.MODE_PRIVATE)
                .edit()
                .putInt("host_index", index)
                .apply();
    }

    public static int getLogHostIndex(Context context) {
        if (context == null) {
            return 0;
        }

        SharedPreferences preferences = context.getSharedPreferences("host.config", Context.MODE_PRIVATE);
        return preferences.getInt("log_host_index", 0);
    }

    public static void setLogHostIndex(Context context, int index) {
        if (context == null) {
            return;
        }

        context.getSharedPreferences("host.config", Context.MODE_PRIVATE)
                .edit()
                .putInt("log_host_index", index)
                .apply();
    }
}
