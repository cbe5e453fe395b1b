/*
 * Holds one process-wide application Context set through initialize; when it was never set,
 * getAppContext tries to read Robolectric's RuntimeEnvironment.application by reflection and
 * caches whatever it finds, including null.
 */
package com.brivotec.utils.app;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class AppContextHolder {
    private static Context sAppContext;

    private AppContextHolder() {
    }

    public static Context getAppContext() {
        if (sAppContext == null) {
            // fall back to the Robolectric application when not initialized
            sAppContext = reflectRobolectricContext();
        }
        return sAppContext;
    }

    static void initialize(Context ctx) {
        Log.e("", "### AppContextHolder -> initialize");
        // Keeping the application context rather than the given one keeps this static field from
        // holding on to an activity or service.
        sAppContext = ctx.getApplicationContext();
    }

    private static Context reflectRobolectricContext() {
        try {
            Class<?> cls = Class.forName("org.robolectric.RuntimeEnvironment");
            Field field = cls.getDeclaredField("application");
            field.setAccessible(true);

            return (Context) field.get(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
