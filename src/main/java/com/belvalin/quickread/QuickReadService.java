/*
 * Runs the quick-read feature as a foreground service. Each start loads the current item and, 1.2
 * seconds later, shows QuickReadManager's notification as the foreground notification.
 * startForeground and stopForeground are looked up by reflection in onCreate; when they are not
 * found, the fallback is setForeground plus a plain notify or cancel. Showing and stopping use the
 * same notification id, so stopping removes what starting showed.
 */
package com.belvalin.quickread;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belvalin.quickread.receiver.ScreenReceiver;

import java.lang.reflect.Method;

public class QuickReadService extends Service {

  private static final Class<?>[] setForegroundParamTypes = new Class[] { boolean.class };
  private static final Class<?>[] startForegroundParamTypes = new Class[] { int.class, Notification.class };
  private static final Class<?>[] stopForegroundParamTypes = new Class[] { boolean.class };

  private Method setForegroundMethod;
  private Method startForegroundMethod;
  private Method stopForegroundMethod;

  /**
   * These argument arrays are reused for every reflective call, so each caller fills them just
   * before invoking.
   */
  private Object[] setForegroundArgs = new Object[1];
  private Object[] startForegroundArgs = new Object[2];
  private Object[] stopForegroundArgs = new Object[1];

  private Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Registered while the service runs: screen on refreshes the quick read, screen off shows the
   * lock-screen news (these broadcasts reach only receivers registered at run time).
   */
  private ScreenReceiver screenReceiver = new ScreenReceiver();

  void startDelayedForeground() {
    QuickReadManager.getInstance().loadCurrentItem();

    // Posted on the main looper; onDestroy removes it if the service is destroyed within the 1200
    // ms delay.
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showForegroundNotification(286361702, QuickReadManager
            .getInstance().buildNotification());
      }
    }, 1200);
  }

  void stopForegroundNotification(int id) {
    if (stopForegroundMethod != null) {
      stopForegroundArgs[0] = Boolean.TRUE;
      invokeReflective(stopForegroundMethod, stopForegroundArgs);
    } else {
      QuickReadManager.getInstance().getNotificationManager().cancel(id);
      setForegroundArgs[0] = Boolean.FALSE;
      invokeReflective(setForegroundMethod, setForegroundArgs);
    }
  }

  void showForegroundNotification(int id, Notification notification) {
    if (startForegroundMethod != null) {
      startForegroundArgs[0] = id;
      startForegroundArgs[1] = notification;
      invokeReflective(startForegroundMethod, startForegroundArgs);
    } else {
      setForegroundArgs[0] = Boolean.TRUE;
      invokeReflective(setForegroundMethod, setForegroundArgs);
      QuickReadManager.getInstance().getNotificationManager().notify(id, notification);
    }
  }

  /**
   * Failures, including a NullPointerException when neither lookup in onCreate found a method, are
   * logged and swallowed.
   */
  void invokeReflective(Method method, Object[] args) {
    try {
      method.invoke(this, args);
    } catch (Exception e) {
      Log.w("QuickReadService", "Unable to invoke method", e);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    // Look up startForeground/stopForeground, falling back to setForeground when they are missing
    try {
      startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
      stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
    } catch (Throwable th) {
      // Both are cleared so the start and stop paths always use the same mechanism, never one
      // reflected method paired with the other path's fallback.
      stopForegroundMethod = null;
      startForegroundMethod = null;

      try {
        setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
      } catch (Throwable th2) {
        th2.printStackTrace();
      }
    }
    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    // Registered here and unregistered first in onDestroy, so the receiver lives exactly as long
    // as the service.
    registerReceiver(screenReceiver, screenFilter);
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(screenReceiver);
    stopForegroundNotification(286361702);
    QuickReadManager.getInstance().release();
    mainHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onStart(Intent intent, int startId) {
    startDelayedForeground();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Because onStartCommand is overridden without calling super, onStart is not also invoked, so
    // each start runs startDelayedForeground once. START_STICKY asks the system to recreate the
    // service after it is killed.
    startDelayedForeground();

    return START_STICKY;
  }
}
