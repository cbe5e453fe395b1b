/*
 * Comment payload type that can be written to a Parcel and must expose a public clone returning
 * Object.
 */
package com.brivotec.comment.content;

import android.os.Parcelable;

public interface CommentContent extends Parcelable, Cloneable {

    Object clone();

}
