package com.belvalin.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvalin.R;

/**
 * Spinner with the "loading" message, shown while a screen waits for work to finish.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
    }
}
