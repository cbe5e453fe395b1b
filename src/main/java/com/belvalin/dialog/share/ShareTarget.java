/*
 * One share destination: an icon and label for display, and the package the intent is sent to.
 */
package com.belvalin.dialog.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {
    public final Drawable icon;
    public final String label;
    public String packageName;

    ShareTarget(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }
}
