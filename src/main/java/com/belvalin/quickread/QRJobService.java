/*
 * Schedules a persisted periodic job whose only work, when it starts or is stopped, is asking
 * QuickReadManager to start its service. scheduleJob returns early unless RECEIVE_BOOT_COMPLETED
 * is granted, which persisted jobs need.
 */
package com.belvalin.quickread;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.belvalin.support.DebugLog;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class QRJobService extends JobService {

  /**
   * Starts true and is cleared once scheduling begins, so scheduleJob runs at most once per
   * process. After that, onStopJob returns false. onStartJob always returns false, as its work is
   * done when it returns.
   */
  private static boolean scheduled = true;

  public static void scheduleJob(Context context) {
    boolean hasBootPerms = ((context.checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Binder.getCallingPid(), Binder.getCallingUid())) == PackageManager.PERMISSION_GRANTED);

    // The flag is cleared before scheduling, so a failure inside the try block is only logged and
    // is not retried in this process.
    if (!hasBootPerms || !scheduled) {
      return;
    }

    try {
      scheduled = false;
      JobInfo.Builder builder;
      // Fixed job id 1: scheduling again with the same id replaces the existing job instead of
      // adding a second one.
      int id = 1;
      ComponentName componentName = new ComponentName(context, QRJobService.class);
      builder = new JobInfo.Builder(id, componentName);

      // Period in milliseconds (10 seconds); setPersisted keeps the job across reboots.
      builder.setPeriodic(10000);
      builder.setPersisted(true);

      JobScheduler jobScheduler =
          (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
      jobScheduler.schedule(builder.build());
    } catch (Throwable th) {
      DebugLog.logError("QRJobService", th.getMessage());
    }
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    QuickReadManager.getInstance().startService();
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    QuickReadManager.getInstance().startService();
    return scheduled;
  }
}
