// Stand-in for NavigationBar of the bottom-navigation fork (com.ashokvarma.bottomnavigation): a
// FrameLayout holding a horizontal row with one NavigationTab per added item. initialise() builds
// the tabs and selects the first-selected position without a callback; a tap or selectTab() then
// reports the newly selected and the previously selected tab, or a reselected one. Colours are
// colour resource ids.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends FrameLayout {

    public static final int MODE_FIXED = 1;
    public static final int MODE_SHIFTING = 2;
    public static final int BACKGROUND_STYLE_STATIC = 1;
    public static final int BACKGROUND_STYLE_RIPPLE = 2;

    public interface OnTabSelectedListener {

        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final LinearLayout container;
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<NavigationTab> tabs = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int mode = MODE_FIXED;
    private int backgroundStyle = BACKGROUND_STYLE_STATIC;
    private int barBackgroundColorRes = android.R.color.white;
    private int inActiveColorRes = android.R.color.darker_gray;
    private int firstSelectedPosition = 0;
    private int selectedPosition = -1;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    /**
     * MODE_FIXED shows every title; MODE_SHIFTING only the selected tab's.
     */
    public NavigationBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * BACKGROUND_STYLE_STATIC keeps the bar background colour; BACKGROUND_STYLE_RIPPLE paints the
     * bar with the selected tab's active colour.
     */
    public NavigationBar setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        return this;
    }

    public NavigationBar setBarBackgroundColor(int colorRes) {
        barBackgroundColorRes = colorRes;
        return this;
    }

    public NavigationBar setInActiveColor(int colorRes) {
        inActiveColorRes = colorRes;
        return this;
    }

    public NavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
        return this;
    }

    public NavigationBar setFirstSelectedPosition(int position) {
        firstSelectedPosition = position;
        return this;
    }

    /**
     * Builds one tab per item and selects the first-selected position (the first tab when that
     * position is out of range) without calling the listener.
     */
    public void initialise() {
        container.removeAllViews();
        tabs.clear();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            NavigationTab tab = new NavigationTab(getContext());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            container.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        selectedPosition = -1;
        if (!items.isEmpty()) {
            selectedPosition = firstSelectedPosition >= 0 && firstSelectedPosition < items.size()
                    ? firstSelectedPosition : 0;
        }
        updateResource();
    }

    /**
     * Selects a tab and reports it: onTabSelected for the new one and onTabUnselected for the one
     * before, or onTabReselected when it was selected already. Out-of-range positions are ignored.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int oldPosition = selectedPosition;
        selectedPosition = position;
        updateResource();
        if (tabSelectedListener == null) {
            return;
        }
        if (oldPosition == position) {
            tabSelectedListener.onTabReselected(position);
        } else {
            tabSelectedListener.onTabSelected(position);
            if (oldPosition != -1) {
                tabSelectedListener.onTabUnselected(oldPosition);
            }
        }
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Drops every item and tab.
     */
    public void clearAll() {
        container.removeAllViews();
        items.clear();
        tabs.clear();
        selectedPosition = -1;
        firstSelectedPosition = 0;
    }

    public List<BottomNavigationItem> getNavigationItems() {
        return items;
    }

    public NavigationTab getItemTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /**
     * Shows every tab again from its item's current icons, titles, colours and badge, and repaints
     * the bar background.
     */
    public void updateResource() {
        Context context = getContext();
        int inactiveColor = ContextCompat.getColor(context, inActiveColorRes);
        int barColor = ContextCompat.getColor(context, barBackgroundColorRes);
        for (int i = 0; i < tabs.size(); i++) {
            BottomNavigationItem item = items.get(i);
            int activeColor = item.activeColorRes != 0
                    ? ContextCompat.getColor(context, item.activeColorRes) : inactiveColor;
            boolean active = i == selectedPosition;
            tabs.get(i).bind(item, active, activeColor, inactiveColor, mode != MODE_SHIFTING || active);
            if (active && backgroundStyle == BACKGROUND_STYLE_RIPPLE) {
                barColor = activeColor;
            }
        }
        setBackgroundColor(barColor);
    }
}
