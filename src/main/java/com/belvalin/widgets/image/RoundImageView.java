/*
 * Rounded image whose corner type 0 rounds all four corners, where the parent rounds three; type 2
 * and every other type round the same corners as in NewsRoundImageView.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView extends NewsRoundImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent's onDraw builds its clip path from these radii, with each pair being the x and y
     * radius of one corner, so any entry left unset here keeps a square corner.
     */
    @Override
    protected void updateCornerRadii() {
        //左上
        cornerRadii[0] = borderRadius;
        cornerRadii[1] = borderRadius;
        if(0 == cornerType) {
            //右上
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
            //右下
            cornerRadii[4] = borderRadius;
            cornerRadii[5] = borderRadius;
            //左下
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        } else if(2 == cornerType) {
            //右上
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
        } else {
            //左下
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        }
    }
}
