package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app version offered by the update service: its version, description, apk url and size.
 * direct means the apk may be downloaded without going through the store.
 */
public class AppInfo implements Parcelable {
    public String versionName = "";
    public int versionCode;
    public String description = "";
    public String url = "";
    public int apkSize;
    public boolean direct;
    public String packageName = "";

    public AppInfo(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AppInfo(Parcel in) {
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.description = in.readString();
        this.url = in.readString();
        this.apkSize = in.readInt();
        this.direct = in.readInt() != 0;
        this.packageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeInt(this.apkSize);
        dest.writeInt(this.direct ? 1 : 0);
        dest.writeString(this.packageName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
