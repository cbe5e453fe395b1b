package com.brivotec.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup placed relative to an anchor view: above, below or beside it, centred or aligned to an
 * edge, then moved by an offset.
 */
public class RelativePopupWindow extends PopupWindow {
    /**
     * Vertical positions: CENTER 0, ABOVE 1, BELOW 2, ALIGN_TOP 3, ALIGN_BOTTOM 4.
     */
    private static final int V_CENTER = 0;
    private static final int V_ABOVE = 1;
    private static final int V_ALIGN_TOP = 3;
    private static final int V_ALIGN_BOTTOM = 4;
    /**
     * Horizontal positions: CENTER 0, LEFT 1, RIGHT 2, ALIGN_LEFT 3, ALIGN_RIGHT 4.
     */
    private static final int H_CENTER = 0;
    private static final int H_LEFT = 1;
    private static final int H_RIGHT = 2;
    private static final int H_ALIGN_RIGHT = 4;

    public RelativePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Shows the popup at vertPos and horizPos of the anchor, moved by x and y pixels. With
     * fitInScreen the system keeps the popup inside the screen.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        View content = getContentView();
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // showAsDropDown places the popup's top left at the anchor's bottom left
        switch (vertPos) {
            case V_ABOVE:
                y -= height + anchor.getHeight();
                break;
            case V_ALIGN_BOTTOM:
                y -= height;
                break;
            case V_CENTER:
                y -= anchor.getHeight() / 2 + height / 2;
                break;
            case V_ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            default:
                break;
        }
        switch (horizPos) {
            case H_LEFT:
                x -= width;
                break;
            case H_ALIGN_RIGHT:
                x -= width - anchor.getWidth();
                break;
            case H_CENTER:
                x += anchor.getWidth() / 2 - width / 2;
                break;
            case H_RIGHT:
                x += anchor.getWidth();
                break;
            default:
                break;
        }
        showAsDropDown(anchor, x, y);
    }

    private static int measureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
