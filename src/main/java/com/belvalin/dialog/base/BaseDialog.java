package com.belvalin.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog base of the app. Back and outside taps close it only when a subclass turns
 * backCancelable or touchCancelable on; bindListeners runs once the dialog is created, after the
 * subclass has set its content. It also keeps count of its dialogs on screen.
 */
public class BaseDialog extends Dialog {
    private static int showingCount = 0;

    protected boolean backCancelable = false;
    protected boolean touchCancelable = false;

    /**
     * Closes the dialog; for tips that go away when tapped.
     */
    protected View.OnClickListener tipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * True while any dialog of this kind is on screen.
     */
    public static boolean isAnyDialogShowing() {
        return showingCount > 0;
    }

    protected void bindListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(touchCancelable);
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showingCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (showingCount > 0) {
            showingCount--;
        }
    }

    @Override
    public void onBackPressed() {
        if (backCancelable) {
            super.onBackPressed();
        }
    }
}
