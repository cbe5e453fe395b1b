/*
 * Pairs text with a timestamp that defaults to -1.
 */
package com.belvalin.beans;

public class TimedText {
    public long timestamp = -1L;
    public String text;

    public TimedText() {
    }

    public TimedText(String text) {
        super();
        this.text = text;
    }
}
