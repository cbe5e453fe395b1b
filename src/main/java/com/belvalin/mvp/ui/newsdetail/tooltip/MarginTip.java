/*
 * Places the tip with a top margin at three fifths of the screen height and ignores the anchor's
 * position. On a 1920 px screen, 1920 * 3 / 5 = 1152 px.
 */
package com.belvalin.mvp.ui.newsdetail.tooltip;

import android.view.View;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;

public class MarginTip extends BaseTip {

    @Override
    public void displayTip(View tipView, int[] location, View anchor) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.getScreenHeight(BelvaLinApp.getInstance()) * 3 / 5;
        tipView.setLayoutParams(lp);
        super.displayTip(tipView, location, anchor);
    }
}
