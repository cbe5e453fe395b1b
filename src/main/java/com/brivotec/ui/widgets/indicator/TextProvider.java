package com.brivotec.ui.widgets.indicator;

/**
 * Colours of a PagerSlidingTabStrip, and what a click on the tab already selected does.
 */
public interface TextProvider {
    int getActiveColor();

    int getInactiveColor();

    int getIndicatorColor();

    void onTabReselected(int position);
}
