/*
 * A view callback invoked with the position of the selected tab.
 */
package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

public interface TabSelectListener extends BaseView {
    void onTabSelected(int pos);
}
