// Stand-in for NavigationTab of the bottom-navigation fork (com.ashokvarma.bottomnavigation): the
// view of one tab in a NavigationBar, an icon over a title with a badge dot at the icon's corner.
// A caller may give it an ItemAnimator and run it with startItemAnimation().
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationTab extends FrameLayout {

    /**
     * An animation a caller plays on a tab.
     */
    public interface ItemAnimator {

        void animate(NavigationTab tab);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final View badgeView;
    private ItemAnimator itemAnimator;

    public NavigationTab(Context context) {
        this(context, null);
    }

    public NavigationTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        int iconSize = dp(24);
        iconFrame.addView(iconView, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
        badgeView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badgeView.setBackground(dot);
        badgeView.setVisibility(View.GONE);
        int badgeSize = dp(8);
        iconFrame.addView(badgeView, new LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END));
        content.addView(iconFrame, new LinearLayout.LayoutParams(iconSize + badgeSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the item in its active or inactive look. With an inactive icon each state shows its own
     * icon untinted; without one the single icon is tinted with the colour of the state.
     */
    void bind(BottomNavigationItem item, boolean active, int activeColor, int inactiveColor,
              boolean showTitle) {
        int color = active ? activeColor : inactiveColor;
        if (item.inactiveIconRes == 0) {
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            iconView.setImageResource(active ? item.iconRes : item.inactiveIconRes);
            iconView.clearColorFilter();
        }
        titleView.setText(active || item.inactiveTitleRes == 0 ? item.titleRes : item.inactiveTitleRes);
        titleView.setTextColor(color);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        setSelected(active);
        if (item.badgeItem != null) {
            item.badgeItem.bindView(badgeView);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void startItemAnimation() {
        if (itemAnimator != null) {
            itemAnimator.animate(this);
        }
    }
}
