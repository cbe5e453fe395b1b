package com.brivotec.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /**
     * Status bar plus action bar height, in dp.
     */
    public static int getTopBarHeightDp(Context context) {
        return ScreenUtils.pxToDp(context, ScreenUtils.getStatusBarHeight(context) + ScreenUtils.getActionBarHeight(context));
    }
}
