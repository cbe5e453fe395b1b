/*
 * Custom FrameLayout that only inflates the hourly rewards layout into itself, whichever of its
 * three constructors is used.
 */
package com.belvalin.mvp.ui.promotion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.R;

public class HourlyRewardsLayout extends FrameLayout {

    public static class ResourceIds{
    }

    public HourlyRewardsLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public HourlyRewardsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public HourlyRewardsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context){
        // Passing this as the root attaches the inflated views as children of this layout instead
        // of returning a detached tree.
        View.inflate(context, R.layout.layout_hourly_rewards, this);
    }
}
