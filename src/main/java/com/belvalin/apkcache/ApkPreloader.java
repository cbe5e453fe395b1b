/*
 * Copies an installed app's APK into the image loader's cache directory under a name that carries
 * the current promotion code, and keeps the copy of this app's own APK for reuse. preloadApk runs
 * getApkFile on a new thread, at most once per 15 seconds, after clearing the cached copy so a
 * fresh file is written. capturePromotionCode fills promoCode from a promotion response, and
 * buildApkFileName reads it, so a code must be captured before the copy is made to appear in the
 * file name. toBundle and settingsToJson are small JSON conversion helpers.
 */
package com.belvalin.apkcache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.io.FileUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.PromConfig;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ApkPreloader {

    /**
     * Last successful copy of this app's own APK. getApkFile sets it and preloadApk clears it, on
     * any thread and without a lock.
     */
    private static File cachedApkFile;

    /**
     * Time of the last accepted preload. It is read and written only inside the class lock in
     * preloadApk.
     */
    private static volatile long lastPreloadTime;

    /**
     * Empty means no code, and buildApkFileName then uses the name form without "_".
     */
    public static String promoCode = "";

    public static void preloadApk() {
        new Thread() {

            @Override
            public void run() {
                synchronized (ApkPreloader.class) {
                    // The check and the update share one synchronized block, so two threads
                    // starting together cannot both pass. Example: a preload at t=0 and another at
                    // t=10000 ms gives 10000 < 15000, so the second returns without copying.
                    if (System.currentTimeMillis() - lastPreloadTime < 15 * 1000) {
                        Log.e("", "### preloadMyApk less than 15 sec.");
                        return;
                    }
                    lastPreloadTime = System.currentTimeMillis();
                }
                Log.e("", "### preloadMyApk");
                // Without this reset, getApkFile would return the old copy, whose name may lack a
                // promotion code captured since.
                cachedApkFile = null;
                ApkPreloader.getApkFile(BelvaLinApp.getInstance().getPackageName(), "BelvaLin");
            }
        }.start();
    }

    public static void capturePromotionCode(String url, JSONObject result) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only responses from the promotion endpoint path are considered. Any other URL leaves
        // promoCode unchanged.
        if (!url.contains("v1/users/mine/promotion/")) {
            return;
        }
        if (result == null) {
            return;
        }
        if (result.has("pcode")) {
            // The code is kept in memory for file naming and also persisted through PromConfig.
            promoCode = result.optString("pcode");
            PromConfig.savePromotionCode(promoCode);
            Log.e("", "### get promotion code");
        }
    }

    /**
     * Checks the cachedApkFile field: it must be non-null, exist on disk and be longer than 100
     * bytes, so an empty or truncated copy is not reused.
     */
    public static boolean isCachedApkValid(File apkFile) {
        return cachedApkFile != null && cachedApkFile.exists() && cachedApkFile.length() > 100;
    }

    public static File getApkFile(String pkg, String newApkName) {

        // Reuse applies only to this app's own package. Any other package is located and copied
        // again on every call.
        if (isSelfPackage(pkg)) {
            if (isCachedApkValid(cachedApkFile)) {
                Log.e("", "### reuse apk file path : " + cachedApkFile);
                return cachedApkFile;
            }
        }

        // When no non-system app matches, apkFile stays null, the copy is skipped and null is
        // returned.
        File apkFile = findInstalledApk(pkg);
        if (apkFile != null) {
            File cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance());
            // Every ".apk" file in the cache directory is removed before the copy, so at most one
            // copy is kept there.
            deleteOldApks(cacheDir);
            File newApk = new File(cacheDir, buildApkFileName(newApkName));
            boolean success = FileUtils.copyFile(apkFile, newApk);
            Log.e("", "### copy apk file result : " + success);
            // On a failed copy, the installed source path is returned instead and cachedApkFile
            // keeps its old value.
            if (success) {
                if (isSelfPackage(pkg)) {
                    cachedApkFile = newApk;
                }
                apkFile = newApk;
            }
        }
        Log.e("", "### apk file new path : " + apkFile);
        return apkFile;
    }

    private static String buildApkFileName(String newApkName) {
        String timestampStr = String.valueOf(System.currentTimeMillis());
        String nameSuffix;
        // The name tail is the second half of the millisecond clock string: "1234567890123" has
        // length 13, so substring(6) gives "7890123". The result is "BelvaLin-7890123.apk", or
        // "BelvaLin_ABC-7890123.apk" with promo code "ABC". ApkScanner reads the code back from
        // between "_" and the first "-", so a code containing either character does not survive
        // the round trip.
        if (!TextUtils.isEmpty(timestampStr)) {
            nameSuffix = timestampStr.substring(timestampStr.length() / 2, timestampStr.length());
        } else {
            nameSuffix = Build.MODEL;
        }
        if (TextUtils.isEmpty(promoCode)) {
            return new StringBuilder().append(newApkName).append("-").append(nameSuffix).append(".apk").toString();
        } else {
            return new StringBuilder().append(newApkName).append("_").append(promoCode).append("-").append(nameSuffix).append(".apk").toString();
        }
    }

    private static void deleteOldApks(File cacheDir) {
        if (cacheDir == null) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

    /**
     * Substring match on an install path that excludes test, lite and daily variants. With apkName
     * "com.belvalin": ".../com.belvalin.test-1/base.apk" gives false,
     * ".../com.belvalin.lite-2/base.apk" gives false, and ".../com.belvalin-1/base.apk" gives
     * true. Other suffixes are not excluded and still match.
     */
    public static boolean isTargetApkPath(String path, String apkName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(apkName)) {
            return false;
        }
        if (path.contains(apkName + ".test")) {
            return false;
        }
        // A name that itself ends in ".lite" or ".daily" may match its own variant path. Only
        // names without that suffix reject it.
        if (!apkName.endsWith(".lite") && path.contains(apkName + ".lite")) {
            return false;
        }
        if (!apkName.endsWith(".daily") && path.contains(apkName + ".daily")) {
            return false;
        }
        return path.contains(apkName);
    }

    private static File findInstalledApk(String pkg) {
        File apkFile = null;
        PackageManager pm = BelvaLinApp.getInstance().getPackageManager();
        // The first matching app in the order PackageManager returns is used, because the loop
        // breaks on it.
        List<ApplicationInfo> allApps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : allApps) {
            // System apps are skipped, so a preinstalled package is never copied.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            Log.e("", "### installed app : " + app.sourceDir);
            if (isTargetApkPath(app.sourceDir, pkg)) {
                apkFile = new File(app.sourceDir);
                break;
            }
        }
        return apkFile;
    }

    private static boolean isSelfPackage(String pkg) {
        return !TextUtils.isEmpty(pkg) && pkg.equals(BelvaLinApp.getInstance().getPackageName());
    }

    /**
     * Each value is stored as a string through optString, so numbers and nested objects arrive in
     * their string form. A null object gives an empty Bundle.
     */
    public static Bundle toBundle(JSONObject obj) {
        Bundle bundle = new Bundle();

        if (obj == null) {
            return bundle;
        }

        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            bundle.putString(key, obj.optString(key));
        }

        return bundle;
    }

    /**
     * Maps each comma-separated package name to whether it is installed. For example, "a,b" gives
     * {"a":true,"b":false} when only "a" is present. Empty input gives {}. If put throws, the loop
     * stops and the keys added so far are returned.
     */
    public static JSONObject settingsToJson(String settingsSplit) {
        JSONObject obj = new JSONObject();

        if (TextUtils.isEmpty(settingsSplit)) {
            return obj;
        }

        String[] settings = settingsSplit.split(",");
        try {
            for (String key : settings) {
                obj.put(key, ScreenUtils.isAppInstalled(BelvaLinApp.getInstance(), key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

}
