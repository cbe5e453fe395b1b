package com.belvalin.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Comment written by Comment.writeToParcel.
 */
public class CommentCreator implements Parcelable.Creator<Comment> {

    @Override
    public Comment createFromParcel(Parcel source) {
        return new Comment(source);
    }

    @Override
    public Comment[] newArray(int size) {
        return new Comment[size];
    }
}
