/*
 * A media or author profile carried by news items, with a shared EMPTY instance and a placeholder
 * factory. Parceling writes fourteen fields in a fixed order that the Parcel constructor reads
 * back, encoding the nullable subscribed flag as -1, 0 or 1. Equality and hashing use only id and
 * key.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsMedia implements Parcelable {
    /**
     * One instance shared by every holder, so its fields are read-only by convention of the
     * getMedia and setMedia fallbacks in NewsItem.
     */
    public static final NewsMedia EMPTY = new NewsMedia();

    public String id = "";
    public String name = "";
    @Deprecated
    public String title = "";
    public String category = "";
    public String iconUrl = "";
    @Deprecated
    public String key = "";
    public String description = "";
    public Boolean subscribed = false;
    public String updateTime = "";
    public String articleTitle = "";

    public boolean verified;
    public int followerCount;
    public int articleCount;
    public int weight;
    public int rank;
    /**
     * 3 marks the placeholder row of a media list.
     */
    public int followed;

    public NewsMedia() {
    }

    /**
     * Reads in writeToParcel order; followed and rank are not in the parcel, so they come back as
     * 0 and a placeholder loses its followed value of 3.
     */
    protected NewsMedia(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
        this.key = in.readString();
        this.description = in.readString();
        // The -1, 0, 1 code keeps a null subscribed value null after a round trip.
        this.subscribed = decodeBoolean(in.readInt());
        this.verified = in.readInt() == 1;
        this.updateTime = in.readString();
        this.articleTitle = in.readString();
        this.followerCount = in.readInt();
        this.articleCount = in.readInt();
        this.weight = in.readInt();
        this.category = in.readString();
    }

    public static NewsMedia createPlaceholder() {
        NewsMedia media = new NewsMedia();
        media.followed = 3;
        return media;
    }

    /**
     * Parcel code of a flag that may be unset: 1 for true, 0 for false, -1 for null.
     */
    public static int toCode(Boolean value) {
        // Gives the same mapping as encodeBoolean.
        return value == null ? -1 : (value ? 1 : 0);
    }

    public static Boolean fromCode(int code) {
        // Only 1 maps to true and -1 to null, so any other code, such as 2, gives false.
        return code == -1 ? null : code == 1;
    }

    public boolean isSubscribed() {
        // A null flag counts as not subscribed.
        return this.subscribed != null && this.subscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static int encodeBoolean(Boolean value) {
        if (value == null) return -1;
        else return value ? 1 : 0;
    }

    public static Boolean decodeBoolean(int code) {
        if (code == -1) return null;
        return code == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsMedia media = (NewsMedia) o;

        // Name, title and the counters play no part, so two profiles with the same id and key are
        // equal however their other fields differ.
        if (id != null ? !id.equals(media.id) : media.id != null)
            return false;
        return !(key != null ? !key.equals(media.key) : media.key != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out category, key, verified and the counters.
        return "NewsMedia{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", desc='" + description + '\'' +
                ", subscribed=" + subscribed + '\'' +
                ", time=" + updateTime + '\'' +
                ", articleTitle=" + articleTitle + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        dest.writeString(this.key);
        dest.writeString(this.description);
        dest.writeInt(encodeBoolean(this.subscribed));
        dest.writeInt(this.verified ? 1 : 0);
        dest.writeString(this.updateTime);
        dest.writeString(this.articleTitle);
        dest.writeInt(this.followerCount);
        dest.writeInt(this.articleCount);
        dest.writeInt(this.weight);
        dest.writeString(this.category);
    }

    public static final Creator<NewsMedia> CREATOR = new Creator<NewsMedia>() {
        @Override
        public NewsMedia createFromParcel(Parcel in) {
            return new NewsMedia(in);
        }

        @Override
        public NewsMedia[] newArray(int size) {
            return new NewsMedia[size];
        }
    };
}
