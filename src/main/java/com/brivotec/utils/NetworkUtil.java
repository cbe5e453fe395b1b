package com.brivotec.utils;

import android.content.Context;

public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        return ScreenUtils.isNetworkConnected(context);
    }
}
