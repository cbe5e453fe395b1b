// Stand-in for SideBarTipsView of the objectlife SideBar (com.objectlife.sidebar): a bubble that
// shows the letter touched on a SideBarView, drawn at the same relative height as that letter.
package com.objectlife.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SideBarTipsView extends View {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String text;
    private int y;
    private int total;

    public SideBarTipsView(Context context) {
        this(context, null);
    }

    public SideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
    }

    /**
     * Shows the letter; y out of total gives its height, which is mapped onto this view's height.
     */
    public void setText(String text, int y, int total) {
        this.text = text;
        this.y = y;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        float centerY = total > 0 ? getHeight() * (float) y / total : getHeight() / 2f;
        centerY = Math.max(radius, Math.min(getHeight() - radius, centerY));
        float centerX = getWidth() / 2f;
        canvas.drawCircle(centerX, centerY, radius, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, centerX, centerY - (metrics.ascent + metrics.descent) / 2f, textPaint);
    }
}
