/*
 * Carries one push notification about a news article, adding article, related-news, type and cache
 * flags to the fields PushItem supplies. The type checks read pushType and the inherited source
 * string, and toBundle flattens a few of them into a Bundle of flags. Parceling writes the super
 * fields, then this class's fields and several inherited fields in one fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.belvalin.beans.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsItem extends PushItem implements Parcelable {

    public boolean isTop;
    public boolean isUrgent;
    public String imageUrl;
    public NewsItem newsItem;
    public List<NewsItem> relatedNews;
    public String pushType;
    /**
     * What happened to the notification (sent as report_type, stored as push_action).
     */
    public String pushAction = "";
    public boolean isCachedMessage;
    public String extraJson = "";

    /**
     * Instances are built through newInstance or, when unparceled, through CREATOR.
     */
    private PushNewsItem() {

    }

    public static PushNewsItem newInstance() {
        return new PushNewsItem();
    }

    /**
     * Adds key/value to the article's payloadJson and creates that object on first use. It does
     * nothing when newsItem is null or the key is empty. If JSONObject rejects the value, such as
     * a NaN or infinite number, the exception is only printed.
     */
    public void putExtra(String key, Object value) {
        if (newsItem != null && !TextUtils.isEmpty(key)) {
            if (newsItem.payloadJson == null) {
                newsItem.payloadJson = new JSONObject();
            }

            try {
                newsItem.payloadJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPullNews() {
        // This is an exact, case-sensitive comparison, and a null or empty pushType counts as
        // false.
        if (!TextUtils.isEmpty(pushType)) return pushType.equals("pull");
        return false;
    }

    public boolean isQrNews() {
        if (!TextUtils.isEmpty(pushType)) return pushType.equals("qr");
        return false;
    }

    public boolean isYoutubeNews() {
        // The first literal is matched case-sensitively, while immersion_video matches in any
        // case; a null or empty source counts as false.
        if (!TextUtils.isEmpty(source)) return source.equals("youtube") || source.equalsIgnoreCase("immersion_video");
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only preview, title, imageLink and three derived flags go into the Bundle; newsItem and
     * relatedNews are left out.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("preview", preview);
        bundle.putString("title", title);
        bundle.putString("img_url", imageLink);
        bundle.putBoolean("pull_news", isPullNews());
        bundle.putBoolean("youtube_news", isYoutubeNews());
        bundle.putBoolean("cached_msg", isCachedMessage);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below must match the Parcel constructor exactly, and booleans travel as
        // 1 or 0. pushAction is not written, so a rebuilt copy keeps its field default.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isTop ? 1 : 0);
        dest.writeInt(this.isUrgent ? 1 : 0);
        dest.writeString(this.imageUrl);
        dest.writeParcelable(this.newsItem, flags);
        dest.writeTypedList(this.relatedNews);
        dest.writeString(this.pushType);
        dest.writeInt(this.preview ? 1 : 0);
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.imageLink);
        dest.writeString(this.source);
        dest.writeString(this.category);
        dest.writeInt(this.isCachedMessage ? 1 : 0);
        dest.writeString(this.extraJson);
    }

    protected PushNewsItem(Parcel in) {
        super(in);
        this.isTop = in.readInt() != 0;
        this.isUrgent = in.readInt() != 0;
        this.imageUrl = in.readString();
        this.newsItem = in.readParcelable(NewsItem.class.getClassLoader());
        this.relatedNews = in.createTypedArrayList(NewsItem.CREATOR);
        this.pushType = in.readString();
        this.preview = in.readInt() != 0;
        this.visible = in.readInt() != 0;
        this.title = in.readString();
        this.subtitle = in.readString();
        this.imageLink = in.readString();
        this.source = in.readString();
        this.category = in.readString();
        this.isCachedMessage = in.readInt() != 0;
        this.extraJson = in.readString();
    }

    public static final Parcelable.Creator<PushNewsItem> CREATOR = new Parcelable.Creator<PushNewsItem>() {
        @Override
        public PushNewsItem createFromParcel(Parcel source) {
            return new PushNewsItem(source);
        }

        @Override
        public PushNewsItem[] newArray(int size) {
            return new PushNewsItem[size];
        }
    };
}
