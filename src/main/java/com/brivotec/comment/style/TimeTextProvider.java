/*
 * Contract for turning a raw timestamp string into display text, as TimeFormatter does.
 */
package com.brivotec.comment.style;

import android.content.Context;

public interface TimeTextProvider {
    String formatTimestamp(Context context, String datetime);
}
