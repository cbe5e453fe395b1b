/*
 * An image reference holding a url, size, optional cover image and caption, parceled for Android
 * with the same field order in the Parcel constructor and writeToParcel. Setting the path through
 * setPath also derives the file extension, which isGif reads. Equality and hashing both use url,
 * width, height, path and extension, so cover, caption, alt and imageUrl do not affect them.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageItem implements Parcelable {
    public String url = "";
    private String path = "";
    public int width;
    public int height;
    public ImageItem cover;
    public String imageUrl = "";
    public String extension = "jpg";

    public String caption = "";

    public String alt = "";

    public ImageItem() {
    }

    /**
     * Reads in writeToParcel order; imageUrl is not in the parcel, so a rebuilt item keeps its
     * field default of an empty string.
     */
    protected ImageItem(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        // The cover is a nested ImageItem written with writeParcelable, so a null cover
        // round-trips as null.
        cover = in.readParcelable(getClass().getClassLoader());
        caption = in.readString();
        path = in.readString();
        extension = in.readString();
        alt = in.readString();
    }

    public ImageItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the text after the last dot, e.g. "a/b.png" gives "png"; with no dot lastIndexOf is
     * -1, so the whole path comes back; an empty or null path gives "jpg".
     */
    private static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "jpg";
        }

        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * Keeps extension in step with path, which a direct write to extension would not.
     */
    public void setPath(String path) {
        this.path = path;
        this.extension = getExtension(path);
    }

    public boolean isGif() {
        // The match is case-sensitive, so an extension of "GIF" gives false.
        return this.extension.equals("gif");
    }

    public String getPath() {
        return path;
    }

    /**
     * Both sides must be positive; 100 by 0 counts as having no size.
     */
    public boolean hasSize() {
        return width > 0 && height > 0;
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (width != imageItem.width) return false;
        if (height != imageItem.height) return false;
        if (url != null ? !url.equals(imageItem.url) : imageItem.url != null) return false;
        if (path != null ? !path.equals(imageItem.path) : imageItem.path != null) return false;
        return !(extension != null ? !extension.equals(imageItem.extension) : imageItem.extension != null);

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal items always get equal hash codes.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (extension != null ? extension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(cover, 0);
        dest.writeString(caption);
        dest.writeString(path);
        dest.writeString(extension);
        dest.writeString(alt);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
