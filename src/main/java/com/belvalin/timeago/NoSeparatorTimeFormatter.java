package com.belvalin.timeago;

/**
 * FullTimeFormatter with no separator and short units, giving "5m", "3h" or "2d".
 */
public class NoSeparatorTimeFormatter extends FullTimeFormatter {

    private static final NoSeparatorTimeFormatter instance4 = new NoSeparatorTimeFormatter();

    private NoSeparatorTimeFormatter() {
        this.separator = "";
    }

    /**
     * The inherited static getInstance() returns the base FullTimeFormatter, so this accessor is
     * the one that yields this class.
     */
    public static NoSeparatorTimeFormatter getInstance4() {
        return instance4;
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
