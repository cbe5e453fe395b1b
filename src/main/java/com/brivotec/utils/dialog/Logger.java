package com.brivotec.utils.dialog;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
