/*
 * A plain view that marks the colored strip placed over the KitKat status bar.
 */
package com.brivotec.utils.statusbar;

import android.content.Context;
import android.view.View;

/**
 * 伪装状态栏
 */
class FakeStatusBarView extends View {
    FakeStatusBarView(final Context context) {
        super(context);
    }
}
