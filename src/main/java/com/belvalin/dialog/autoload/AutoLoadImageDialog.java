package com.belvalin.dialog.autoload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvalin.R;

/**
 * Asks whether HD images should load on their own. isAutoLoad tells the answer once the dialog
 * is gone; closing it any other way counts as no.
 */
public class AutoLoadImageDialog extends AlertDialog {
    private boolean autoLoad = false;

    public AutoLoadImageDialog(Context context) {
        this(context, context.getString(R.string.auto_load_hd_images));
    }

    AutoLoadImageDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                autoLoad = true;
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                autoLoad = false;
            }
        });
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }
}
