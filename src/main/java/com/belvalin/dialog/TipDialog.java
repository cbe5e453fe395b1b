package com.belvalin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvalin.R;

/**
 * A message with one confirm button; the confirm listener runs when it is tapped, and the dialog
 * closes.
 */
public class TipDialog extends AlertDialog {
    private View.OnClickListener confirmListener;

    public TipDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onClick(getButton(which));
                }
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
