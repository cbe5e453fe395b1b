/*
 * Looks for recently received app packages in two sharing-app folders on external storage and
 * reads an invite code from the newest file name. run does nothing once the device is registered;
 * otherwise it needs mounted storage and the write-storage permission. It gathers matching files
 * into the static apkFiles list and passes that list to resolveInviteCode. The result is kept in
 * the static volatile inviteCode, which stays unchanged when no file qualifies.
 */
package com.belvalin.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DeviceConfig;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 从分享应用目录中的安装包名解析邀请码
 */
public final class InviteCodeThread extends Thread {

  public static volatile String inviteCode = "";

  /**
   * Shared across runs and emptied by resolveInviteCode whenever it holds files.
   */
  private static final List<File> apkFiles = new LinkedList<File>();

  private static Comparator<File> newestFirst = new Comparator<File>() {
    @Override
    public int compare(File lhs, File rhs) {
      return Long.compare(rhs.lastModified(), lhs.lastModified());
    }
  };

  private static void collectApkFiles(File dir) {
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (File file : files) {
      Log.e("", "### apk file : " + file.getAbsolutePath()
          + ", create time : " + file.lastModified());
      if (file.getName().contains("DemoApp_"))
        apkFiles.add(file);
    }
  }

  private static boolean hasStoragePermission(Context context) {
    return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") ==
        PackageManager
        .PERMISSION_GRANTED;
  }

  /**
   * Example: "DemoApp_ab12-v3.apk" splits at "-" into "DemoApp_ab12" and then at "_" into "ab12".
   * A name whose first "-" comes before any "_" gives an empty code.
   */
  public String parseInviteCode(String name) {
    if (TextUtils.isEmpty(name) || !name.contains("-") || !name.endsWith(".apk"))
      return "";
    String code = "";
    try {
      String prefix = name.split("-")[0];
      if (!TextUtils.isEmpty(prefix) && prefix.contains("_"))
        code = prefix.split("_")[1];
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }

  /**
   * Sorts newest first by modification time, so only the most recent file is considered.
   */
  public String resolveInviteCode(List<File> apkFiles, long now) {
    if (apkFiles != null && apkFiles.size() > 0) {
      if (apkFiles.size() > 1)
        Collections.sort(apkFiles, newestFirst);
      String apkname = apkFiles.get(0).getName();
      long apkcreatetime = apkFiles.get(0).lastModified();
      long periodForNow = now - apkcreatetime;

      // If the newest file is older than ten minutes (600000 ms), the previous inviteCode stays in
      // place.
      if (periodForNow > 10 * 60 * 1000) {
        Log.e("", "### my demoapp apk name : " + apkname + " over 10 minutes , do'not parse " +
            "invite code.");
        apkFiles.clear();
        return inviteCode;
      }

      inviteCode = parseInviteCode(apkname);
      Log.e("", "### my demoapp apk name : " + apkname + ", pcode = " + inviteCode);

      apkFiles.clear();
    }
    return inviteCode;
  }

  @Override
  public void run() {
    if (DeviceConfig.getInstance().isRegistered())
      return;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
        hasStoragePermission(BelvaLinSdk.getContext())) {
      // 如果存在sdcard 且有存储权限
      File sdcard = Environment.getExternalStorageDirectory();
      Log.e("", "### sdcard dir : " + sdcard);
      if (sdcard != null) {
        File shareAppDir = new File(sdcard, "SHAREit" + File.separator + "apps");
        File xenderAppDir = new File(sdcard, "Xender" + File.separator + "app");
        if (shareAppDir.exists())
          collectApkFiles(shareAppDir);
        if (xenderAppDir.exists())
          collectApkFiles(xenderAppDir);
        resolveInviteCode(apkFiles, System.currentTimeMillis());
      }
    }
  }
}
