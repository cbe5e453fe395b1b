// Stand-in for BottomNavigationItem of the bottom-navigation fork (com.ashokvarma.bottomnavigation):
// what one tab of a NavigationBar shows. The constructor's icon and title are shown while the tab
// is selected; the inactive icon and title (when set) while it is not. The active colour tints the
// selected tab, the bar's inactive colour the others.
package com.ashokvarma.bottomnavigation;

public class BottomNavigationItem {

    int iconRes;
    int titleRes;
    int inactiveIconRes;
    int inactiveTitleRes;
    int activeColorRes;
    BadgeItem badgeItem;

    public BottomNavigationItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public BottomNavigationItem setInactiveIconResource(int iconRes) {
        inactiveIconRes = iconRes;
        return this;
    }

    public BottomNavigationItem setInactiveTitle(int titleRes) {
        inactiveTitleRes = titleRes;
        return this;
    }

    public BottomNavigationItem setActiveColorResource(int colorRes) {
        activeColorRes = colorRes;
        return this;
    }

    public BottomNavigationItem setBadgeItem(BadgeItem badgeItem) {
        this.badgeItem = badgeItem;
        return this;
    }
}
