package com.belvalin.beans.push;

import android.os.Parcel;

/**
 * Fields every push payload shows. Subclasses write and read these fields in their own parcel
 * order, so this part adds nothing to a Parcel.
 */
public class PushItem {
    public boolean preview;
    public boolean visible;
    public String title = "";
    public String subtitle = "";
    public String imageLink = "";
    public String source = "";
    public String category = "";

    public PushItem() {
    }

    protected PushItem(Parcel in) {
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
