package com.belvalin.mvp.view;

import com.simple.mvp.BaseView;

/**
 * View that a presenter asks to show its dialog, such as the no-picture tip on mobile data.
 */
public interface DialogView extends BaseView {
    void showDialog();
}
