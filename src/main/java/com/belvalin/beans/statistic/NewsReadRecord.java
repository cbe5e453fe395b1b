/*
 * Records how far and how long a user read one news article, along with its category, channel and
 * source, and passes that record between components as a Parcelable. fromNewsItem seeds a record
 * from a NewsItem and leaves the reading metrics for the caller to set.
 */
package com.belvalin.beans.statistic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvalin.beans.NewsItem;
import com.belvalin.share.NewsSourceUtils;

public class NewsReadRecord implements Parcelable {

    public String newsId;

    //看到了哪个位置
    public int readPosition;

    //阅读的时间戳
    public long timestamp;

    //找到看得位置之后向前回滚的像素值
    public float readSpeed;

    //在这篇新闻花了多久
    public double duration;

    //阅读比例
    public float readRatio = 1.f;

    public String category;
    public String channel;
    public String source;

    /**
     * Starts as an empty Bundle so callers can put values without a null check; the Parcel
     * constructor replaces it with the bundle read back.
     */
    public Bundle extras = new Bundle();

    /**
     * Maps url to newsId, contentType to category, videoTitle to channel and articleUrl to source,
     * then lets NewsSourceUtils copy source data. That copy runs last, so any of these fields it
     * also sets takes its value. A null newsItem throws NullPointerException.
     */
    public static NewsReadRecord fromNewsItem(NewsItem newsItem){
        NewsReadRecord record = new NewsReadRecord();

        record.newsId = newsItem.url;
        record.category = newsItem.contentType;
        record.channel = newsItem.videoTitle;
        record.source = newsItem.articleUrl;
        NewsSourceUtils.copySourceToRecord(newsItem,record);

        return record;
    }

    public NewsReadRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read.
        dest.writeString(this.newsId);
        dest.writeInt(this.readPosition);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.readSpeed);
        dest.writeDouble(this.duration);
        dest.writeFloat(this.readRatio);
        dest.writeString(this.category);
        dest.writeString(this.channel);
        dest.writeString(this.source);
        dest.writeBundle(this.extras);
    }

    protected NewsReadRecord(Parcel in) {
        this.newsId = in.readString();
        this.readPosition = in.readInt();
        this.timestamp = in.readLong();
        this.readSpeed = in.readFloat();
        this.duration = in.readDouble();
        this.readRatio = in.readFloat();
        this.category = in.readString();
        this.channel = in.readString();
        this.source = in.readString();
        this.extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<NewsReadRecord> CREATOR = new Parcelable.Creator<NewsReadRecord>() {
        @Override
        public NewsReadRecord createFromParcel(Parcel source) {
            return new NewsReadRecord(source);
        }

        @Override
        public NewsReadRecord[] newArray(int size) {
            return new NewsReadRecord[size];
        }
    };
}
