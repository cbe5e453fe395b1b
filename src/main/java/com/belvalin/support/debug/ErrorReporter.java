package com.belvalin.support.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.LinkedList;

/**
 * Keeps the last errors reported in this process, for the debug dialog behind the Me tab.
 */
public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    /**
     * Older errors are dropped beyond this count.
     */
    private static final int MAX_ERRORS = 20;

    private final LinkedList<String> errors = new LinkedList<>();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable error) {
        if (error == null) {
            return;
        }
        Log.e("ErrorReporter", "### reported error", error);
        synchronized (errors) {
            errors.addFirst(error.toString());
            if (errors.size() > MAX_ERRORS) {
                errors.removeLast();
            }
        }
    }

    /**
     * Lists the kept errors, newest first.
     */
    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        synchronized (errors) {
            for (String error : errors) {
                text.append(error).append("\n\n");
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("Errors")
                .setMessage(text.length() > 0 ? text.toString() : "No errors")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
