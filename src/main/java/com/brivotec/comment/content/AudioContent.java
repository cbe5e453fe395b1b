/*
 * Audio comment payload with final url, duration and format fields, where the two-argument
 * constructor supplies "aac" as the format. It is passed between components as a Parcelable:
 * writeToParcel writes url, duration and format in that order, and the Parcel constructor, reached
 * through CREATOR, reads them back. Both copy and clone build a new instance from the same three
 * values.
 */
package com.brivotec.comment.content;

import android.os.Parcel;

public class AudioContent implements CommentContent {

    public final String url; // audio url
    public final int duration; // audio duration
    public final String format; // audio format, by default is AAC

    public AudioContent(String url, int duration) {
        this(url, duration, "aac");
    }

    public AudioContent(String url, int duration, String format) {
        this.url = url;
        this.duration = duration;
        this.format = format;
    }

    /**
     * The read order must match writeToParcel exactly, because a Parcel is read sequentially and
     * swapping steps would read the int slot as a string.
     */
    protected AudioContent(Parcel in) {
        url = in.readString();
        duration = in.readInt();
        format = in.readString();
    }

    public AudioContent copy() {
        return new AudioContent(url, duration, format);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(format);
    }

    public static final Creator<AudioContent> CREATOR = new Creator<AudioContent>() {
        @Override
        public AudioContent createFromParcel(Parcel in) {
            return new AudioContent(in);
        }

        @Override
        public AudioContent[] newArray(int size) {
            return new AudioContent[size];
        }
    };

    @Override
    public String toString() {
        return "AudioContent{" +
                "url='" + url + '\'' +
                ", duration=" + duration +
                ", format='" + format + '\'' +
                '}';
    }

}
