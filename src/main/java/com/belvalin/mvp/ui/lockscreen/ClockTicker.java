/*
 * Runs a once-a-second clock on a background thread and pushes the current month, day, hour and
 * minute to a lock screen activity. run() takes a fresh Calendar each tick and hands
 * updateRunnable to the activity's UI thread, where the fields are formatted and shown. The
 * activity is held only through a weak reference, so the ticker does not keep it alive. stop()
 * ends the loop and drops that reference, so a tick already in its sleep finds no activity and
 * does nothing.
 */
package com.belvalin.mvp.ui.lockscreen;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ClockTicker implements Runnable {

    /**
     * Written by the ticker thread and read on the UI thread; volatile makes each new Calendar
     * visible to updateRunnable.
     */
    private volatile Calendar calendar;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private volatile boolean running = true;
    private WeakReference<LockScreenActivity> activityRef;

    public ClockTicker(LockScreenActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Calendar current = calendar;
            // Calendar.MONTH counts from zero, so March reads 2 and is shown as "03".
            month = formatTwoDigits(current.get(Calendar.MONTH) + 1);
            day = formatTwoDigits(current.get(Calendar.DAY_OF_MONTH));
            hour = formatTwoDigits(current.get(Calendar.HOUR_OF_DAY));
            minute = formatTwoDigits(current.get(Calendar.MINUTE));

            LockScreenActivity activity = getActivity();
            if (activity != null) {
                activity.setClockText(month, day, hour, minute);
            }
        }
    };

    /**
     * The value arrives boxed as an Integer for %02d, so 7 becomes "07" and 12 stays "12".
     */
    private String formatTwoDigits(Object value) {
        return String.format("%02d", value);
    }

    private void postUpdate() {
        LockScreenActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(updateRunnable);
        }
    }

    private LockScreenActivity getActivity() {
        if (activityRef == null) return null;
        return activityRef.get();
    }

    /**
     * Unlike stopLoop(), this also clears the reference, so the one postUpdate() that may follow
     * the last sleep reaches no activity.
     */
    public void stop() {
        stopLoop();
        activityRef = null;
    }

    public void stopLoop() {
        running = false;
    }

    @Override
    public void run() {
        calendar = Calendar.getInstance();
        postUpdate();
        while (running) {
            try {
                Thread.sleep(1000L);
                // The clock is read again on each tick into a new Calendar. An
                // interruption is printed, and the loop continues while running.
                calendar = Calendar.getInstance();
                postUpdate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
