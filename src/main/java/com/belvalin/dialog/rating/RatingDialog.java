package com.belvalin.dialog.rating;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.belvalin.R;
import com.belvalin.dialog.base.BaseDialog;

/**
 * Asks the user for their opinion of the app. Either button closes the dialog; the positive one
 * runs its listener first.
 */
public class RatingDialog extends BaseDialog {

    private View.OnClickListener positiveListener;

    public RatingDialog(Context context) {
        super(context, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backCancelable = touchCancelable = true;
        setContentView(R.layout.dialog_rating);
        findViewById(R.id.rating_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.rating_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }
}
