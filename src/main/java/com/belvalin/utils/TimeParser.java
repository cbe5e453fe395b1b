/*
 * Turns a "minutes:seconds" string into total seconds, so "3:25" gives 205. Null, empty,
 * colon-free or unparsable input, such as "5:" or "a:10", gives 0.
 */
package com.belvalin.utils;

public class TimeParser {

    public static int parseDuration(String text) {
        if (text == null || text.length() == 0 || !text.contains(":")) {
            return 0;
        }

        try {
            String[] sections = text.split(":");
            int minutes = Integer.valueOf(sections[0]);
            int seconds = Integer.valueOf(sections[1]);
            return minutes * 60 + seconds;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
