/*
 * Holds a user's profile and login data and lets it be passed through Android Parcels. Only name,
 * portraitUrl, id, gender, level, status, token and source travel through a Parcel. The other
 * fields come back at their initial values after unparceling.
 */
package com.belvalin.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable {
    public String id = "";
    public String tag = "";
    public String name = "";
    public String portraitUrl = "";
    public String token = "";
    public String source = "";
    public boolean isVerified = false;

    public int gender;
    public int level;
    public int status;

    public JSONObject extraJson;
    /**
     * The user's id at the login source (e.g. the Facebook id), sent as "source_uid".
     */
    public String sourceUid = "";
    /**
     * The "pu_balance" object of a login reply: coins and revenue per account type.
     */
    public JSONObject puBalance;
    public boolean hasRegistered;

    /**
     * Creator required by Parcelable; createFromParcel delegates to the Parcel constructor, and
     * newArray makes an empty array of the given size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a parceled field means
     * adding it at the same position in both methods, or every later value shifts.
     */
    protected User(Parcel in) {
        this.name = in.readString();
        this.portraitUrl = in.readString();
        this.id = in.readString();
        this.gender = in.readInt();
        this.level = in.readInt();
        this.status = in.readInt();
        this.token = in.readString();
        this.source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.portraitUrl);
        dest.writeString(this.id);
        dest.writeInt(this.gender);
        dest.writeInt(this.level);
        dest.writeInt(this.status);
        dest.writeString(this.token);
        dest.writeString(this.source);
    }

    @Override
    public String toString() {
        return "User{" + "status=" + status + ", id='" + id + '\''
            + ", name='" + name + '\''
            + ", portraitUrl='" + portraitUrl + '\''
            + ", gender=" + gender
            + ", token='" + token + '\''
            + ", source='" + source + '\''
            + '}';
    }
}
