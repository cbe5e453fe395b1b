/*
 * Opens the store listing for a package, using the caller's own package when none is given. With
 * the Play Store installed, it sends a market URI restricted to that app. Otherwise it opens the
 * web listing over http. If no activity handles the first intent, it retries an unrestricted
 * market URI so any market app can take it, and it ignores a second failure.
 */
package com.belvalin.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;

public class MarketLauncher {

    public static void openInMarket(Context context, String packageName) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        try {
            Intent intent;

            if (isPlayStoreInstalled(context)) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK lets a non-activity context start the store. MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate task, and NO_HISTORY keeps it off the back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No app can show the listing.
            }
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return ScreenUtils.isAppInstalled(context, "com.android.vending");
    }

}
