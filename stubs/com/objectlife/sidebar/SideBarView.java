// Stand-in for SideBarView of the objectlife SideBar (com.objectlife.sidebar): an A-Z index strip
// drawn top to bottom. While it is touched it reports the letter under the finger to its
// OnSideBarTouchListener and highlights that letter.
package com.objectlife.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SideBarView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSideBarTouchListener listener;
    private int touchedIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnSideBarTouchListener(OnSideBarTouchListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == touchedIndex);
            float centerY = getPaddingTop() + cell * i + cell / 2f;
            canvas.drawText(LETTERS[i], x, centerY + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = cellHeight();
        int index = cell <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / cell);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchStateChanged(true);
                }
                moveTo(index, cell);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(index, cell);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && touchedIndex >= 0) {
                        listener.onLetterSelected(LETTERS[touchedIndex]);
                    }
                    listener.onTouchStateChanged(false);
                }
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index, float cell) {
        if (index == touchedIndex) {
            return;
        }
        touchedIndex = index;
        invalidate();
        if (listener != null) {
            int y = (int) (getPaddingTop() + cell * index + cell / 2f);
            listener.onLetterChanged(LETTERS[index], y, getHeight());
        }
    }
}
