package com.belvalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvalin.R;

/**
 * Actions offered on a long-pressed gallery image; the one action is saving it.
 */
public class ImageActionDialog extends Dialog {
    private View.OnClickListener saveListener;

    public ImageActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_action);
        TextView saveView = (TextView) findViewById(R.id.image_action_save_tv);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveListener != null) {
                    saveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void setOnSaveListener(View.OnClickListener listener) {
        this.saveListener = listener;
    }
}
