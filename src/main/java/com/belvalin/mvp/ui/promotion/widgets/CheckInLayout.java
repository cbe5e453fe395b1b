/*
 * Inflates a check-in entry layout into this FrameLayout and keeps references to its two star
 * views. A handler on the main looper is held for posting UI work, and everything it has queued is
 * dropped when the view leaves the window. A click that goes through performClick sets a flag
 * before the normal click handling runs.
 */
package com.belvalin.mvp.ui.promotion.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.R;

public class CheckInLayout extends FrameLayout {

    private View starLeftTop;
    private View starRightBottom;

    private boolean clicked = false;
    private int checkCount = 0;
    boolean initialized = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CheckInLayout(Context context) {
        this(context, null);
    }

    public CheckInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.checkin_entry_layout, this);
        starLeftTop = findViewById(R.id.star_left_top);
        starRightBottom = findViewById(R.id.star_right_bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean performClick() {
        clicked = true;
        return super.performClick();
    }
}
