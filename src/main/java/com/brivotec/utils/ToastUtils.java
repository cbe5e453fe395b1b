package com.brivotec.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts on the main thread. A new toast replaces the one still on screen.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static Toast currentToast;

    /**
     * Keeps the application context, used when a caller passes no context.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void show(Context context, int resId) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return;
        }
        show(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Empty text shows nothing.
     */
    public static void show(Context context, final CharSequence text, final int duration) {
        final Context ctx = context != null ? context : appContext;
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(ctx, text, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(ctx, text, duration);
                }
            });
        }
    }

    private static void showNow(Context context, CharSequence text, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, text, duration);
        currentToast.show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }
}
