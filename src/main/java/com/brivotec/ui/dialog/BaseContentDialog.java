package com.brivotec.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog whose content is the layout from getLayoutId. The layout is set and bindViews called
 * when the dialog is first created, after the subclass constructor has run.
 */
public abstract class BaseContentDialog extends Dialog {
    public BaseContentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
    }
}
