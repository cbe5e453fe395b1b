/*
 * A Parcelable comment record. The constructor that takes a Parcel and writeToParcel handle the
 * same twelve fields in the same fixed order, with the two users nested as parcelables and the
 * liked flag stored as an int. Equality and hashing use only commentId. getDisplayName falls back
 * to the app's stored user name when the comment belongs to the current user and has no name of
 * its own.
 */
package com.belvalin.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.config.AppSettings;
import com.belvalin.facebook.User;

/**
 * 评论数据bean
 */

public class Comment implements Parcelable {

    public String commentId;

    public String userName;

    public String content;

    public String createTime;

    /**
     * Starts as an empty User rather than null, but the Parcel constructor may replace it with
     * null if null was written.
     */
    public User user = new User();

    // 用户是否like过本comment
    public boolean liked = false;

    public int likeCount;

    public User replyUser = new User();
    public String replyId;

    // 用户头像
    public String avatarUrl = "";

    // comment contain image(s);
    public String imageUrl = "";

    //城市信息;
    public String city = "";

    /**
     * If user is null the result is "". Otherwise user.name is used. When that name is empty and
     * user.id equals the current user's id, the name from AppSettings is used instead. With any
     * other id the result stays empty.
     */
    public String getDisplayName() {

        String displayName = "";

        if (user == null) {
            return displayName;
        }

        displayName = user.name;

        // 用户名为空且是当前用户时, 显示当前用户名称
        if (TextUtils.isEmpty(displayName)) {
            if (user.id.equals(AppSettings.getInstance().getCurrentUser().id)) {
                displayName = AppSettings.getInstance().getUserName();
            }
        }

        return displayName;
    }

    public Comment() {

    }

    /**
     * Reads must follow exactly the order of writeToParcel. Moving or adding one field on only one
     * side shifts every later field.
     */
    protected Comment(Parcel in) {

        commentId = in.readString();
        userName = in.readString();
        content = in.readString();
        createTime = in.readString();

        // readParcelable returns null when null was written, so user and replyUser can be null
        // after unparceling.
        user = in.readParcelable(User.class.getClassLoader());
        // Written as 1 or 0; anything other than 1 reads back as false.
        liked = in.readInt() == 1;

        likeCount = in.readInt();
        replyUser = in.readParcelable(User.class.getClassLoader());

        replyId = in.readString();

        this.avatarUrl = in.readString();
        this.imageUrl = in.readString();
        this.city = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(commentId);
        dest.writeString(userName);
        dest.writeString(content);
        dest.writeString(createTime);

        // writeParcelable records the class name and then the object's own fields, which is why
        // reading needs User's class loader.
        dest.writeParcelable(user, flags);
        dest.writeInt(liked ? 1 : 0);

        dest.writeInt(likeCount);

        dest.writeParcelable(replyUser, flags);

        dest.writeString(replyId);

        dest.writeString(avatarUrl);
        dest.writeString(imageUrl);

        dest.writeString(city);
    }

    /**
     * Android locates this static field by name when rebuilding a Comment from a Parcel.
     */
    public static final Creator CREATOR = new CommentCreator();

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Two comments with the same id are equal even if their text, likes or users differ; two
        // comments with null ids are also equal.
        return commentId != null ? commentId.equals(comment.commentId) : comment.commentId == null;
    }

    @Override
    public int hashCode() {
        // Derived from commentId alone, matching equals; a null id hashes to 0.
        return commentId != null ? commentId.hashCode() : 0;
    }


}
