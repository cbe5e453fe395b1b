package com.belvalin.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The pull-to-refresh header of the news lists: a spinner centred at the top of the list.
 */
public class BelvaLinHeaderView extends FrameLayout {

    public BelvaLinHeaderView(Context context) {
        this(context, null);
    }

    public BelvaLinHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }
}
