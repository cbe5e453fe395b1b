// Stand-in for com.videolibrary.autoplay.manager.VisibilityCalculator of the in-house video library (not served).
package com.videolibrary.autoplay.manager;

import android.graphics.Rect;
import android.view.View;

public final class VisibilityCalculator {

    private VisibilityCalculator() {
    }

    /**
     * How much of the view's height is on screen, from 0 to 100. A missing, unmeasured or
     * off-screen view gives 0.
     */
    public static int getVisibilityPercent(View view) {
        if (view == null || view.getHeight() <= 0) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        return rect.height() * 100 / view.getHeight();
    }
}
