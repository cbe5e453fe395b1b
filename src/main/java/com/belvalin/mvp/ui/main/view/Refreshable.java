/*
 * A view callback invoked when a send succeeds.
 */
package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

public interface Refreshable extends BaseView {
    void onSendSuccess();
}
