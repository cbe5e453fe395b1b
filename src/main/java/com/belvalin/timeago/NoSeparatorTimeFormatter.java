/*
 * A FullTimeFormatter variant that joins count and unit with no space and uses fixed short units,
 * giving "5m", "3h" or "2d". Parsing in UTC and the branch choice are inherited unchanged.
 */
package com.belvalin.timeago;

public class NoSeparatorTimeFormatter extends FullTimeFormatter {

    private static final NoSeparatorTimeFormatter instance = new NoSeparatorTimeFormatter();

    private NoSeparatorTimeFormatter() {
        // Runs after the superclass constructor has already set the parser to UTC.
        this.separator = "";
    }

    public static NoSeparatorTimeFormatter getInstance() {
        return instance;
    }

    @Override
    protected String getMinuteUnit() {
        return "m";
    }

    @Override
    protected String getHourUnit() {
        return "h";
    }

    @Override
    protected String getDayUnit() {
        return "d";
    }

    @Override
    protected String getYearUnit() {
        return " years ";
    }
}
