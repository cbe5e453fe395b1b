/*
 * Lazily created singleton that builds SpannableStrings which color the text range from..to, with
 * an optional background highlight over the same range.
 */
package com.brivotec.comment.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

public final class SpanHelper {
    public static SpanHelper instance;

    private SpanHelper() {
    }

    public static synchronized SpanHelper getInstance() {
        if (instance == null) {
            instance = new SpanHelper();
        }
        return instance;
    }

    public SpannableString createColorSpan(String content, int from, int to, int color) {
        SpannableString spannable = new SpannableString(content);
        // The exclusive-exclusive flags mean that text inserted at either end of the range does
        // not take the color; from and to must lie within content.
        spannable.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public SpannableString createHighlightSpan
            (String content, int from, int to, int foreground, int background) {
        SpannableString spannable = createColorSpan(content, from, to, foreground);
        spannable.setSpan(new BackgroundColorSpan(background), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
