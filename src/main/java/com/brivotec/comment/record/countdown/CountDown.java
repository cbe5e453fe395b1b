/*
 * Base for countdown displays that show a number and can hide; the length defaults to 10.
 */
package com.brivotec.comment.record.countdown;

public abstract class CountDown {
    /**
     * 倒计时时长
     */
    public int getDuration() {
        return 10;
    }

    public abstract void hide();

    public abstract void showCount(int count);
}
