/*
 * Places the tip's triangle pointer near the anchor's center, shifted left by 12 dp.
 */
package com.belvalin.mvp.ui.newsdetail.tooltip;

import android.view.View;
import android.widget.ImageView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.R;

public class TriangleTip extends BaseTip {

    @Override
    public void displayTip(View tipView, int[] anchorLocation, View anchorView) {
        ImageView triangleImageView = (ImageView) tipView.findViewById(R.id.triangle_imageview);
        // With the anchor at x 40 and width 60: (60 - 18) / 2 = 21, and 21 + 40 = 61, minus 12 dp.
        float x = (anchorView.getWidth() - 18) / 2 + anchorLocation[0] - ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 12f);
        triangleImageView.setX(x);
        super.displayTip(tipView, anchorLocation, anchorView);
    }
}
