/*
 * Reaches a leak-detection helper only through reflection, so the class named by the string need
 * not be on the classpath, and both methods do nothing unless the app reports test mode.
 * setupLeakCanary calls a static install(Application), and watch hands objects to a static
 * watch(Object). Any lookup or invocation failure, including a missing class, is logged and
 * swallowed.
 */
package com.belvalin.leak;

import android.app.Application;
import android.util.Log;

import com.brivotec.utils.ToastUtils;
import com.belvalin.app.BelvaLinApp;

import java.lang.reflect.Method;

public final class LeakCanaryHelper {
    public static void setupLeakCanary(Application app) {
        if (BelvaLinApp.isTestMode()) {

            try {
                Log.e("", "### setupLeakCanary");

                Class<?> leakHelper = Class.forName("com.brivotec.leakfortest.LeakCanaryForTest");
                Method installMethod = leakHelper.getDeclaredMethod("install", Application.class);
                installMethod.setAccessible(true);
                // The null receiver works only because install is static; a wrong signature throws
                // into the catch, so the toast never shows.
                installMethod.invoke(null, app);
                ToastUtils.show(app, "setup leakcanary");
            } catch (Exception e) {
                Log.e("", "### leak canary setup error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void watch(Object object) {
        if (BelvaLinApp.isTestMode()) {
            try {
                Class<?> leakHelper = Class.forName("com.brivotec.leakfortest.LeakCanaryForTest");
                Method watchMethod = leakHelper.getDeclaredMethod("watch", Object.class);
                watchMethod.setAccessible(true);
                watchMethod.invoke(null, object);

                Log.e("", "### watched : " + object);
            } catch (Exception e) {
                Log.e("", "### watch error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
