/*
 * Text comment payload that holds a single final string and is passed between components as a
 * Parcelable. writeToParcel writes the text, and the Parcel constructor, reached through CREATOR,
 * reads it back. Both copy and clone return a new instance carrying the same text reference.
 */
package com.brivotec.comment.content;

import android.os.Parcel;

public class TextContent implements CommentContent {

    public final String text;

    public TextContent(String text) {
        this.text = text;
    }

    protected TextContent(Parcel parcel) {
        this.text = parcel.readString();
    }

    public TextContent copy() {
        return new TextContent(this.text);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public static final Creator<TextContent> CREATOR = new Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel in) {
            return new TextContent(in);
        }

        @Override
        public TextContent[] newArray(int size) {
            return new TextContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

}
