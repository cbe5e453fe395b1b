package com.belvalin.push.common;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;

/**
 * Posted push notifications and the popups shown for them share one id. Opening a push through
 * either removes the other: the notification is cancelled and its popup dismissed.
 */
public final class NotificationHelper {

    /**
     * Popups on screen, by the id of their notification. Touched on the main thread only.
     */
    private static final SparseArray<PushPopupDialog> popups = new SparseArray<>();

    private NotificationHelper() {
    }

    /**
     * One popup at a time: a new one is blocked while another is still on screen.
     */
    public static boolean isPopupBlocked() {
        for (int i = popups.size() - 1; i >= 0; i--) {
            PushPopupDialog dialog = popups.valueAt(i);
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
            popups.removeAt(i);
        }
        return false;
    }

    public static void putPopup(int notifyId, PushPopupDialog dialog) {
        popups.put(notifyId, dialog);
    }

    /**
     * Cancels the notification and dismisses its popup. An id of 0 (no "notify_id" extra) does
     * nothing.
     */
    public static void cancelNotification(int notifyId) {
        if (notifyId == 0) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) BelvaLinApp.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(notifyId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushPopupDialog dialog = popups.get(notifyId);
        popups.remove(notifyId);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void cancel(int notifyId) {
        cancelNotification(notifyId);
    }
}
