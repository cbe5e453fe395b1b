/*
 * Places the tip's arrow near the anchor's center and aligns its icon with the anchor's left edge,
 * in window x.
 */
package com.belvalin.mvp.ui.newsdetail.tooltip;

import android.view.View;
import android.widget.ImageView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.R;

public class QuickTip extends BaseTip {

    @Override
    public void displayTip(View tipView, int[] location, View anchor) {
        ImageView iconView = (ImageView) tipView.findViewById(R.id.quick_tip_icon_iv);
        ImageView arrowView = (ImageView) tipView.findViewById(R.id.quick_change_arrow_iv);
        // Integer division, then a 25 dp shift left. With the anchor at x 100 and width 118: 100 +
        // (118 - 18) / 2 = 150, minus 25 dp.
        float arrowViewX = location[0] + (anchor.getWidth() - 18) / 2 - ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 25f);
        arrowView.setX(arrowViewX);
        float iconViewX = location[0] + ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 0f);
        iconView.setX(iconViewX);
        super.displayTip(tipView, location, anchor);
    }
}
