// Stand-in for the image entry of the image-preview library (com.previewlibrary.enitity): the url of
// an image to preview and the on-screen bounds of the view it was tapped in.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageViewInfo implements Parcelable {

    private final String url;
    private final Rect bounds;

    public ImageViewInfo(String url, Rect bounds) {
        this.url = url;
        this.bounds = bounds;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<ImageViewInfo> CREATOR = new Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel source) {
            String url = source.readString();
            Rect bounds = source.readParcelable(Rect.class.getClassLoader());
            return new ImageViewInfo(url, bounds);
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}
