/*
 * Records raw screen coordinates at touch down and touch up, and later judges whether that gesture
 * was a downward swipe; every other action is ignored.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import android.view.MotionEvent;

public class TouchSwipeDetector {
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public TouchSwipeDetector() {
    }

    public void recordTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getRawX();
                upY = (int) event.getRawY();
                break;
            default:
                return;
        }
    }

    /**
     * For example, down at (100,100) and up at (120,160) give deltaY 60, which is more than 30,
     * and deltaX 20, which is less than 60/2 = 30, so the result is true. deltaX is signed, so any
     * leftward move passes the horizontal check.
     */
    public boolean isSwipeDown() {
        int deltaY = upY - downY;
        int deltaX = upX - downX;

        return deltaY > 30 && deltaX < deltaY / 2;
    }
}
