/*
 * One picture or video, described by its path, media type, extra text and pixel size, and passed
 * between components as a Parcelable. Items are built with the of or ofVideo factory, which leave
 * width, height and extraText at their defaults, or rebuilt from a parcel. writeToParcel and the
 * parcel constructor must read and write the fields in the same order.
 */
package com.brivotec.gallerypicker.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * 图片、视频 数据源
 */
public class GalleryItem implements Parcelable {
    /**
     * The value 3 marks a video; ofVideo sets it and isVideo checks it.
     */
    public int mediaType;  // 3 for video
    public String path = "";
    public String extraText = "";
    public int width;
    public int height;

    private GalleryItem() {
    }

    public static GalleryItem of(int mediaType, String path) {
        GalleryItem res = new GalleryItem();
        res.mediaType = mediaType;
        res.path = path;
        return res;
    }

    public static GalleryItem ofVideo(String path) {
        GalleryItem res = new GalleryItem();
        res.mediaType = 3;
        res.path = path;
        return res;
    }

    public boolean isVideo() {
        return mediaType == 3;
    }

    public String getFolderName() {
        if (!TextUtils.isEmpty(path)) {
            // For example, "/sdcard/DCIM/Camera/a.jpg" splits into "", "sdcard", "DCIM", "Camera"
            // and "a.jpg", so the result is "Camera". A path with no separator yields one element
            // and returns an empty string.
            String[] subFolders = path.split(File.separator);
            if (subFolders.length >= 2) {
                return subFolders[subFolders.length - 2];
            }
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GalleryItem{" +
                "path='" + path + '\'' +
                ", extraText='" + extraText + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is mediaType, path, extraText, width, height, and the parcel constructor reads
        // them back in the same sequence.
        dest.writeInt(this.mediaType);
        dest.writeString(this.path);
        dest.writeString(this.extraText);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected GalleryItem(Parcel in) {
        this.mediaType = in.readInt();
        this.path = in.readString();
        this.extraText = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        public GalleryItem createFromParcel(Parcel source) {
            return new GalleryItem(source);
        }

        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
