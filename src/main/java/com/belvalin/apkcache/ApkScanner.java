/*
 * Runs as a thread that reads an invite code from the name of a recently received copy of this
 * app. It does nothing once the device is registered, or when storage is not mounted or permission
 * is missing. Matching files from both folders are appended to one shared static list.
 * resolveInvitePcode then sorts that list, checks the age of the newest file, parses its name into
 * invitePcode and empties the list for the next run.
 */
package com.belvalin.apkcache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceConfig;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Looks for recently received "BelvaLin_" files in two share-app folders on external storage and
 * takes the invite code from the newest file's name.
 */
public final class ApkScanner extends Thread {

    /**
     * Shared by every run: collectApkFiles appends to it and resolveInvitePcode clears it. No lock
     * guards it.
     */
    private static final List<File> scannedApkFiles = new LinkedList<>();

    // newest first
    private static Comparator<File> modifiedTimeComparator = new Comparator<File>() {

        @Override
        public int compare(File f1, File f2) {
            // Arguments are swapped so that larger lastModified values come first, which puts the
            // newest file first.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    };

    /**
     * Keeps its last value whenever no fresh file is found, and the early exits in
     * resolveInvitePcode return it unchanged.
     */
    public static volatile String invitePcode = "";

    private static void collectApkFiles(File dir) {
        File[] apkFiles = dir.listFiles();
        if (apkFiles == null) {
            return;
        }
        for (File apk : apkFiles) {
            Log.e("", "### apk file : " + apk.getAbsolutePath() + ", create time : " + apk.lastModified());
            // Only names containing "BelvaLin_" are kept, which are the copies built with a promo
            // code. The ".apk" suffix is checked later in extractInvitePcode.
            if (apk.getName().contains("BelvaLin_")) {
                scannedApkFiles.add(apk);
            }
        }
    }

    private static boolean hasStoragePermission(Context context) {
        // Write permission is checked, and reading the share folders depends on it here.
        int permissionState = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public String extractInvitePcode(String apkName) {
        // expects a name like "<app>_<code>-<suffix>.apk"
        if (TextUtils.isEmpty(apkName)) {
            return "";
        }
        if (!apkName.contains("-")) {
            return "";
        }
        if (!apkName.endsWith(".apk")) {
            return "";
        }
        // "BelvaLin_AB12-7890123.apk" gives "AB12". "BelvaLin_-7890123.apk" splits to a single
        // element, the index throws, and "" is returned.
        try {
            String namePrefix = apkName.split("-")[0];
            if (!TextUtils.isEmpty(namePrefix)) {
                if (namePrefix.contains("_")) {
                    // Only the part between the first and second "_" is taken:
                    // "BelvaLin_A_B-1.apk" gives "A". A prefix without "_" falls through and gives
                    // "".
                    return namePrefix.split("_")[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String resolveInvitePcode(List<File> apkFiles, long currentTime) {
        if (apkFiles == null) {
            return invitePcode;
        }
        // An empty list returns the earlier value and is left as it is.
        if (apkFiles.size() <= 0) {
            return invitePcode;
        }

        if (apkFiles.size() > 1) {
            Collections.sort(apkFiles, modifiedTimeComparator);
        }

        String myBelvaLinApkName = apkFiles.get(0).getName();

        long elapsed = currentTime - apkFiles.get(0).lastModified();

        // Ten minutes is 600000 ms. A file modified 11 minutes earlier (660000 ms) is ignored and
        // the list is cleared.
        if (elapsed > 10 * 60 * 1000) {
            Log.e("", "### my belvalin apk name : " + myBelvaLinApkName + " over 10 minutes , do'not parse invite code.");
            apkFiles.clear();
            return invitePcode;
        }

        // A fresh file replaces the earlier code even when its name parses to "".
        invitePcode = extractInvitePcode(myBelvaLinApkName);

        Log.e("", "### my belvalin apk name : " + myBelvaLinApkName + ", pcode = " + invitePcode);

        // Clearing stops the next run from seeing the files found by this one.
        apkFiles.clear();

        return invitePcode;
    }

    @Override
    public void run() {
        if (DeviceConfig.getInstance().isRegistered()) {
            return;
        }

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }
        if (!hasStoragePermission(BelvaLinApp.getInstance())) {
            return;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        Log.e("", "### sdcard dir : " + sdcardDir);
        if (sdcardDir == null) {
            return;
        }

        // Both folders live under the external storage root, and a missing folder is skipped.
        File shareitAppDir = new File(sdcardDir, "SHAREit" + File.separator + "apps");
        File xenderDir = new File(sdcardDir, "Xender" + File.separator + "app");

        if (shareitAppDir.exists()) {
            collectApkFiles(shareitAppDir);
        }
        if (xenderDir.exists()) {
            collectApkFiles(xenderDir);
        }

        resolveInvitePcode(scannedApkFiles, System.currentTimeMillis());
    }
}
