package com.belvalin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvalin.R;

/**
 * Asks before an offline download runs over a network that is not Wi-Fi. The positive listener
 * runs on OK; Cancel only closes the dialog.
 */
public class NetworkDialog extends AlertDialog {
    private View.OnClickListener positiveListener;

    public NetworkDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.offline_mobile_network_tips));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(getButton(which));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }
}
