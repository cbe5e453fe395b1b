package com.brivotec.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog whose content is the layout from getLayoutId. When the dialog is first created the
 * layout is set, then initData and bindListeners run.
 */
public abstract class BaseLayoutDialog extends Dialog {
    public BaseLayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void bindListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        bindListeners();
    }
}
