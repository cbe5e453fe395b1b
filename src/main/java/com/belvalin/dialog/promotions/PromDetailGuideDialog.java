/*
 * Shows a guide dialog with OK and no buttons, and records a tracking event when it is shown and
 * when either button is tapped.
 */
package com.belvalin.dialog.promotions;

import android.view.View;

import com.brivotec.ui.dialog.BaseLayoutDialog;
import com.belvalin.mvp.ui.promotion.util.PromTracker;
import com.belvalin.R;

public class PromDetailGuideDialog extends BaseLayoutDialog {
    protected PromDetailGuideDialog() {
        super(null, 0);
    }

    private View.OnClickListener okListener;

    @Override
    protected int getLayoutId() {
        return R.layout.prom_detail_guide_dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only runs okListener when one is set and does not dismiss the dialog itself.
                if (okListener != null) {
                    okListener.onClick(v);
                }

                PromTracker.track("detail_guide_ok");
            }
        });
        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                PromTracker.track("detail_guide_cancel");
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Tracked after super.show, so the event follows the dialog being displayed.
        PromTracker.track("detail_guide_show");
    }
}
