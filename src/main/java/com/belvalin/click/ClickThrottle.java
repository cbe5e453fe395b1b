/*
 * Debounces taps in two ways: disableClickTemporarily turns a view's clickable flag off and back
 * on 100 ms later, while the two isFastClick methods each compare the current time with their own
 * last-call timestamp, so callers in different places do not reset each other's 500 ms window.
 */
package com.belvalin.click;

import android.view.View;

public class ClickThrottle {
    private static long lastInvokeTime = -1;
    private static long lastInvokeTimeSecond = -1;
    private static boolean isFastClick = false;
    private static boolean isFastClickSecond = false;

    /**
     * 暂时禁止点击操作，在一段时间之后又会重新可以继续点击
     */
    public static void disableClickTemporarily(final View view) {
        if (view == null) {
            return;
        }

        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 100);
    }

    /**
     * 调用时间窗口为(0, 500)的调用认为两个调用的时间太近了，判断为快速点击
     */
    public static boolean isFastClick() {
        // The first call compares against -1, which gives a huge delta and so false; a clock that
        // moves backwards gives a delta of zero or less, also false.
        isFastClick = isWithinWindow(lastInvokeTime);
        lastInvokeTime = System.currentTimeMillis();
        return isFastClick;
    }

    private static boolean isWithinWindow(long lastTime) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastTime;
        return 0 < deltaTime && deltaTime < 500;
    }

    /**
     * 用于另外地方的快速点击检测
     */
    public static boolean isFastClickSecond() {
        isFastClickSecond = isWithinWindow(lastInvokeTimeSecond);
        lastInvokeTimeSecond = System.currentTimeMillis();
        return isFastClickSecond;
    }
}
