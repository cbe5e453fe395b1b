/*
 * A bottom-tab descriptor identified by a string tag, with a highlight flag. The static check and
 * the isX methods compare tags case-insensitively against a fixed set of six tags, while equals
 * and hashCode compare the tag case-sensitively together with the highlight flag.
 */
package com.belvalin.beans;

import android.text.TextUtils;

public class MainTab {
    public final String tag;
    public boolean highlighted = false;

    public MainTab(String tag) {
        this.tag = tag;
    }

    public MainTab(String tag, boolean highlighted) {
        this.tag = tag;
        this.highlighted = highlighted;
    }

    /**
     * Null or empty tags return false before any comparison; otherwise "FORU" matches as "foru"
     * does.
     */
    public static boolean isMainTab(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        return "foru".equalsIgnoreCase(tag)
                || "video_main".equalsIgnoreCase(tag)
                || "subscribe".equalsIgnoreCase(tag)
                || "me".equalsIgnoreCase(tag)
                || "prom".equalsIgnoreCase(tag)
                || "short_video".equalsIgnoreCase(tag);
    }

    public boolean isForYou() {
        return "foru".equalsIgnoreCase(this.tag);
    }

    public boolean isVideoMain() {
        return "video_main".equalsIgnoreCase(this.tag);
    }

    public boolean isMe() {
        return "me".equalsIgnoreCase(this.tag);
    }

    public boolean isSubscribe() {
        return "subscribe".equalsIgnoreCase(this.tag);
    }

    public boolean isShortVideo() {
        return "short_video".equalsIgnoreCase(this.tag);
    }

    public boolean isProm() {
        return "prom".equalsIgnoreCase(this.tag);
    }

    /**
     * Unlike the isX checks, this compares the tag case-sensitively, so "Me" and "me" are not
     * equal; two tabs with the same tag but different highlight flags are also unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MainTab mainTab = (MainTab) o;

        if (highlighted != mainTab.highlighted) return false;
        return !(tag != null ? !tag.equals(mainTab.tag) : mainTab.tag != null);

    }

    @Override
    public int hashCode() {
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (highlighted ? 1 : 0);
        return result;
    }
}
