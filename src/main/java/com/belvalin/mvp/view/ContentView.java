/*
 * View contract for screens that can switch to showing their content.
 */
package com.belvalin.mvp.view;

import com.simple.mvp.BaseView;

public interface ContentView extends BaseView {
    void showContent();
}
