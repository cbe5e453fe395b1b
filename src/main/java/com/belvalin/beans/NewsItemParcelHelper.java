/*
 * Writes a NewsItem's fields into a Parcel and reads them back in the same fixed sequence. A
 * Parcel has no field names, so each write in writeToParcel must match a read in readFromParcel by
 * position and type. Adding, removing or reordering one field on only one side shifts every later
 * value. Booleans travel as ints of 1 or 0. JSON objects travel as strings, and a null object is
 * written as "{}".
 */
package com.belvalin.beans;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

class NewsItemParcelHelper {

    /**
     * Fields are read in exactly the order writeToParcel wrote them. A mismatch at any position
     * corrupts every field read after it.
     */
    void readFromParcel(NewsItem item, Parcel parcel) {
        item.url = parcel.readString();
        item.title = parcel.readString();
        item.summary = parcel.readString();
        item.source = parcel.readString();
        item.subtitle = parcel.readString();
        item.channelName = parcel.readString();
        // A boolean is true only when the stored int is exactly 1, matching the 1/0 that
        // writeToParcel writes.
        item.read = parcel.readInt() == 1;
        item.liked = parcel.readInt() == 1;
        item.collected = parcel.readInt() == 1;
        item.pinned = parcel.readInt() == 1;
        item.style = parcel.readInt();
        item.version = parcel.readInt();
        item.layout = parcel.readInt();
        item.category = parcel.readString();
        // readList appends into the item's existing lists, so images and relatedImages must
        // already be non-null. Any entries already present stay ahead of the restored ones.
        parcel.readList(item.images, ImageItem.class.getClassLoader());
        parcel.readList(item.relatedImages, ImageItem.class.getClassLoader());
        item.tag = parcel.readString();
        item.contentType = parcel.readString();
        item.type = parcel.readInt();
        item.muted = parcel.readInt() == 1;
        item.fromMiniVideo = parcel.readInt() == 1;
        // Reads the string slot written as "" and discards it, so the fields after it keep their
        // positions.
        parcel.readString();
        item.sortWeight = parcel.readInt();
        item.sortTime = parcel.readLong();
        // The selected value travels as the int produced by NewsMedia.toCode and is rebuilt here
        // with fromCode.
        item.selected = NewsMedia.fromCode(parcel.readInt());
        item.sourceLabel = parcel.readString();
        item.detailText = parcel.readString();
        item.tabVideo = parcel.readInt() == 1;
        item.inFeed = parcel.readInt() == 1;
        item.listId = parcel.readString();
        item.videoTitle = parcel.readString();
        item.articleUrl = parcel.readString();
        item.imgSource = parcel.readString();
        item.shareText = parcel.readString();
        item.followed = parcel.readInt() == 1;
        item.starred = parcel.readInt() == 1;
        item.expanded = parcel.readInt() == 1;
        item.restricted = parcel.readInt() == 1;
        item.refId = parcel.readString();
        item.commentCount = parcel.readInt();
        item.shareCount = parcel.readInt();
        item.likeCount = parcel.readInt();
        item.viewCount = parcel.readInt();
        item.shareUrl = parcel.readString();
        // Bundle contents are restored with the Bundle class's loader.
        item.extras = parcel.readBundle(Bundle.class.getClassLoader());
        item.durationMs = parcel.readLong();
        item.adFlag = parcel.readInt() == 1;
        item.coverUrl = parcel.readString();
        item.videoUrl = parcel.readString();
        item.publishTime = parcel.readLong();
        item.hasVideo = parcel.readInt() == 1;
        item.videoPath = parcel.readString();
        item.loaded = parcel.readInt() == 1;
        item.visible = parcel.readInt() == 1;
        item.autoPlayable = parcel.readInt() == 1;
        item.forceReload = parcel.readInt() == 1;
        item.enabled = parcel.readInt() == 1;
        item.showComments = parcel.readInt() == 1;
        // The writer never stores null here, only "{}" or the object's text. A parse failure
        // prints the stack trace and leaves sourceJson unchanged.
        try {
            item.sourceJson = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.isTop = parcel.readInt() == 1;
        item.isHot = parcel.readInt() == 1;
        item.isNew = parcel.readInt() == 1;
        item.isFeatured = parcel.readInt() == 1;
        item.seen = parcel.readInt() == 1;
        item.clicked = parcel.readInt() == 1;
        // Handled like sourceJson: "{}" for a missing object, and on a parse error the stack trace
        // is printed and the field is left as it was.
        try {
            item.payloadJson = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.showPlayer = parcel.readInt() == 1;

        item.retryCount = parcel.readInt();
        // The media object is rebuilt with NewsMedia's class loader, pairing with the
        // writeParcelable call in writeToParcel.
        item.media = parcel.readParcelable(NewsMedia.class.getClassLoader());
        item.cached = parcel.readInt() == 1;
        item.scrollRatio = parcel.readFloat();
    }

    /**
     * Every write here must have a read at the same position in readFromParcel. Change both
     * methods together.
     */
    void writeToParcel(NewsItem item, Parcel dest, int flags) {
        dest.writeString(item.url);
        dest.writeString(item.title);
        dest.writeString(item.summary);
        dest.writeString(item.source);
        dest.writeString(item.subtitle);
        dest.writeString(item.channelName);
        // Each boolean is written as 1 or 0; readFromParcel treats only 1 as true.
        dest.writeInt(item.read ? 1 : 0);
        dest.writeInt(item.liked ? 1 : 0);
        dest.writeInt(item.collected ? 1 : 0);
        dest.writeInt(item.pinned ? 1 : 0);
        dest.writeInt(item.style);
        dest.writeInt(item.version);
        dest.writeInt(item.layout);
        dest.writeString(item.category);
        // writeList serialises each ImageItem, and readFromParcel rebuilds them with ImageItem's
        // class loader.
        dest.writeList(item.images);
        dest.writeList(item.relatedImages);
        dest.writeString(item.tag);
        dest.writeString(item.contentType);
        dest.writeInt(item.type);
        dest.writeInt(item.muted ? 1 : 0);
        dest.writeInt(item.fromMiniVideo ? 1 : 0);
        // This empty string keeps the slot that readFromParcel reads and discards, so removing it
        // would misalign every later field.
        dest.writeString("");
        dest.writeInt(item.sortWeight);
        dest.writeLong(item.sortTime);
        // The selected value is encoded to an int here and decoded with NewsMedia.fromCode on the
        // read side.
        dest.writeInt(NewsMedia.toCode(item.selected));
        dest.writeString(item.sourceLabel);
        dest.writeString(item.detailText);
        dest.writeInt(item.tabVideo ? 1 : 0);
        dest.writeInt(item.inFeed ? 1 : 0);
        dest.writeString(item.listId);
        dest.writeString(item.videoTitle);
        dest.writeString(item.articleUrl);
        dest.writeString(item.imgSource);
        dest.writeString(item.shareText);
        dest.writeInt(item.followed ? 1 : 0);
        dest.writeInt(item.starred ? 1 : 0);
        dest.writeInt(item.expanded ? 1 : 0);
        dest.writeInt(item.restricted ? 1 : 0);
        dest.writeString(item.refId);
        dest.writeInt(item.commentCount);
        dest.writeInt(item.shareCount);
        dest.writeInt(item.likeCount);
        dest.writeInt(item.viewCount);
        dest.writeString(item.shareUrl);
        dest.writeBundle(item.extras);
        dest.writeLong(item.durationMs);
        dest.writeInt(item.adFlag ? 1 : 0);
        dest.writeString(item.coverUrl);
        dest.writeString(item.videoUrl);
        dest.writeLong(item.publishTime);
        dest.writeInt(item.hasVideo ? 1 : 0);
        dest.writeString(item.videoPath);
        dest.writeInt(item.loaded ? 1 : 0);
        dest.writeInt(item.visible ? 1 : 0);
        dest.writeInt(item.autoPlayable ? 1 : 0);
        dest.writeInt(item.forceReload ? 1 : 0);
        dest.writeInt(item.enabled ? 1 : 0);
        dest.writeInt(item.showComments ? 1 : 0);
        // A null sourceJson is written as "{}", so after a round trip the field is an empty object
        // rather than null.
        String json = item.sourceJson != null ? item.sourceJson.toString() : "{}";
        dest.writeString(json);
        dest.writeInt(item.isTop ? 1 : 0);
        dest.writeInt(item.isHot ? 1 : 0);
        dest.writeInt(item.isNew ? 1 : 0);
        dest.writeInt(item.isFeatured ? 1 : 0);
        dest.writeInt(item.seen ? 1 : 0);
        dest.writeInt(item.clicked ? 1 : 0);
        // A null payloadJson is stored as "{}" for the same reason.
        String payloadJson = item.payloadJson != null ? item.payloadJson.toString() : "{}";
        dest.writeString(payloadJson);
        dest.writeInt(item.showPlayer ? 1 : 0);
        dest.writeInt(item.retryCount);
        dest.writeParcelable(item.media, 0);
        dest.writeInt(item.cached ? 1 : 0);
        // The last field written must stay the last field read; here both sides end with
        // scrollRatio as a float.
        dest.writeFloat(item.scrollRatio);
    }
}
