/*
 * Adds a home-screen shortcut to the app's launch intent once, by broadcasting the launcher's
 * INSTALL_SHORTCUT action with the app name and icon. A string flag in the shortcut.config
 * preferences records that the request was sent, and later calls return early.
 */
package com.belvalin.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.R;

public class ShortcutHelper {
    public static void createShortcut(Context context) {
        if (isShortcutCreated(context)) {
            return;
        }

        Intent shortcutIntent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting duplicate to false asks the launcher not to add a second copy of the icon.
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context,R.drawable.icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(addShortcutIntent);

        // The flag is written right after the broadcast without confirmation from the launcher, so
        // the shortcut is not requested again even if the launcher did not add it.
        getShortcutPrefs(context).edit().putString("shortcut", "create").apply();
    }

    private static SharedPreferences getShortcutPrefs(Context context) {
        return context.getSharedPreferences("shortcut.config", Context.MODE_PRIVATE);
    }

    private static boolean isShortcutCreated(Context context) {
        String flag = getShortcutPrefs(context).getString("shortcut", "");
        return !TextUtils.isEmpty(flag);
    }
}
