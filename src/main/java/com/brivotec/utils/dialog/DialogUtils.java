package com.brivotec.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brivotec.utils.ActivityUtils;

/**
 * Shows and dismisses dialogs without failing when their activity is already gone.
 */
public class DialogUtils {
    /**
     * Shows the dialog unless it is null, already showing, or its activity is finishing.
     */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = ActivityUtils.findActivity(dialog.getContext());
        if (activity != null && activity.isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null dialog is ignored; a failure because the window is gone is logged.
     */
    public static void dismiss(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissSafely(DialogInterface dialog) {
        dismiss(dialog);
    }

    /**
     * A spinning progress dialog that a touch outside does not close.
     */
    public static void setupDialog(ProgressDialog dialog) {
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
    }
}
