/*
 * Draws a filled, anti-aliased white right triangle with its right angle at the bottom-right of a
 * 90 dp square. The path is built once in the constructor and drawn unchanged by every onDraw. Its
 * size is fixed and does not follow the view's measured bounds.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brivotec.utils.ScreenUtils;

/**
 * A triangle graphics view.
 */
public class TriangleView extends View {

    private int size;
    private Paint paint;
    private Path path;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Leg length in pixels: 90 dp converted at this screen density.
        size = ScreenUtils.dpToPx(context, 90.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
        // Vertices run bottom-left, bottom-right, top-right; close draws the hypotenuse back to
        // the start.
        path.moveTo(0, size);//point 1:0, size
        path.lineTo(size, size);//point 2: size, size
        path.lineTo(size, 0);//point 3: size, 0
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
