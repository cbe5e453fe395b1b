package com.belvalin.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.dialog.base.BaseDialog;

/**
 * Tells of a new app version (or of an update already downloaded) with a later and an update
 * button. Either button closes the dialog; back or a touch outside closes it without a choice.
 */
public class UpgradeDialog extends BaseDialog {

    private final TextView titleView;
    private final TextView contentView;
    private View.OnClickListener laterListener;
    private View.OnClickListener updateListener;
    private boolean dismissedByUser = false;

    public UpgradeDialog(Context context) {
        super(context, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backCancelable = touchCancelable = true;
        setContentView(R.layout.dialog_app_upgrade);
        titleView = (TextView) findViewById(R.id.upgrade_title_tv);
        contentView = (TextView) findViewById(R.id.upgrade_content_tv);
        findViewById(R.id.upgrade_later_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, laterListener);
            }
        });
        findViewById(R.id.upgrade_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, updateListener);
            }
        });
    }

    private void onButtonClick(View v, View.OnClickListener listener) {
        dismissedByUser = true;
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * The message shown when the new version's apk is already downloaded.
     */
    public void setTipText(String tip) {
        setContent(tip);
    }

    public UpgradeDialog setLaterListener(View.OnClickListener listener) {
        this.laterListener = listener;
        return this;
    }

    public UpgradeDialog setUpdateListener(View.OnClickListener listener) {
        this.updateListener = listener;
        return this;
    }

    /**
     * The update button installs the downloaded apk.
     */
    public UpgradeDialog setOnInstallClickListener(View.OnClickListener listener) {
        return setUpdateListener(listener);
    }

    /**
     * True when the dialog was closed with one of its buttons.
     */
    public boolean isDismissedByUser() {
        return dismissedByUser;
    }
}
