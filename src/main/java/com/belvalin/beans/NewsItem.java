/*
 * A mutable feed entry holding display, engagement and state fields, parceled through a
 * NewsItemParcelHelper, with an int type code that setContentType and getType pass to
 * NewsItemTypeResolver. Several values live in the extras Bundle under string keys such as
 * news_source, play_mode and user_group rather than in fields. Identity and hashing use only url,
 * while ordering uses sortWeight first and sortTime second. Detail content comes from detailInfo,
 * which also supplies the media when the held media has no id.
 */
package com.belvalin.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class NewsItem implements Parcelable, Cloneable, Comparable {
    /**
     * Each item owns its helper; the Parcel constructor and writeToParcel both go through it, so
     * the two stay in step only as long as the helper reads what it writes.
     */
    private final NewsItemParcelHelper parcelHelper = new NewsItemParcelHelper();

    public NativeAdItem author;

    public AppInfo appInfo;

    public String url = "";
    public String title = "";
    public String summary = "";
    public String subtitle = "";
    public String channelName = "";
    public String category = "";
    public String videoUrl;
    public String videoPath;
    public String coverUrl;
    public boolean hasVideo;
    public JsonPayload detailInfo;
    public boolean read = false;
    public boolean liked = false;
    public boolean collected = false;
    public boolean followed = false;
    public boolean starred = false;
    public boolean pinned = false;
    public String source = "";
    public String tag = "";
    public boolean muted = false;
    public boolean fromMiniVideo = false;
    public List<ImageItem> images = new LinkedList<>();
    public boolean tabVideo = false;
    public List<ImageItem> relatedImages = new LinkedList<>();
    public String shareUrl;
    public String userGroup = "";
    public boolean showInfo = false;
    public boolean hidden = false;
    public String contentType = "";
    /**
     * Type codes drive every isX check below: 9 or 33 mini video, 15 or 22 tab, 39 or 40 ad, 38
     * live, 30 banner, 18 card, 11 photo set, 26 or 27 ad type, 23 placeholder.
     */
    public int type = 1;
    public int viewCount;
    public String detailText = "";
    public Bundle extras = new Bundle();
    public long publishTime;
    public int sortWeight = 0;
    public long sortTime = 0;
    public String sourceLabel = "";
    @Deprecated
    public Boolean selected = false;
    public String refId;
    public int likeCount;
    public int commentCount;
    public int shareCount;
    public int version;
    public int playCount;
    public long durationMs;
    public List<Comment> comments;
    public int style;
    public int layout;
    public boolean inFeed = false;
    public boolean pendingRefresh = false;
    public String listId = "";
    public String videoTitle = "";
    public String articleUrl = "";
    public String imgSource = "";
    /**
     * The ad type of an ad slot; imgSource carries the same value.
     */
    public String adType = "";
    public boolean paid = false;
    public String refText = "";
    public boolean tagged = false;
    public String shareText = "";
    public String thumbText = "";
    public boolean expanded = false;
    public boolean restricted = false;

    /**
     * EMPTY is one shared instance, so writing to the fields of a media obtained while it is still
     * EMPTY changes it for every item holding it.
     */
    NewsMedia media = NewsMedia.EMPTY;
    public boolean adFlag = false;
    public boolean loaded = false;
    /**
     * Starts at -1.
     */
    public int retryCount = -1;
    boolean visible = true;
    public boolean autoPlayable = true;
    public boolean forceReload = false;
    public boolean enabled = true;
    public boolean showComments = true;
    public boolean isTop = false;
    public boolean isHot = false;
    public boolean isNew = false;
    public boolean isFeatured = false;
    public boolean seen = false;
    public boolean clicked = false;
    public boolean showPlayer = true;
    public String videoFormat = "mp4";
    public boolean cached = false;
    public float scrollRatio = 0;
    public JSONObject payloadJson;
    public JSONObject sourceJson;

    public NewsItem() {
    }

    /**
     * Field initializers run before the helper, so any field the helper does not read keeps its
     * default value.
     */
    protected NewsItem(Parcel in) {
        parcelHelper.readFromParcel(this, in);
    }

    public static NewsItem create() {
        return new NewsItem();
    }

    /**
     * Both sides must be at least 80, so 80 by 79 fails; a null image also fails.
     */
    private boolean isLargeImage(ImageItem image) {
        return image != null && image.width >= 80 && image.height >= 80;
    }

    /**
     * Counts live items (type 38) as video, which the instance method isVideo does not.
     */
    public static boolean isVideoType(NewsItem news) {
        return news != null && (news.isMiniVideo() || news.isTab() || news.isAd() || news.isLive());
    }

    /**
     * Type 23 with no author marks a placeholder row.
     */
    public static NewsItem createPlaceholder() {
        NewsItem placeholder = NewsItem.create();
        placeholder.type = 23;
        placeholder.author = null;
        return placeholder;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
    }

    public boolean hasNoMedia() {
        // True when there is no author, no ad data, or ad data with a count of 0.
        return author == null || (author != null && (author.adData == null || author.adData.count == 0));
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the images lists, extras Bundle, JSON
     * objects and parcel helper with this item; on CloneNotSupportedException it returns this item
     * itself.
     */
    public NewsItem cloneItem() {
        try {
            return (NewsItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    @Deprecated
    public String getDetailText() {
        return this.detailInfo != null ? this.detailInfo.getContent() : "";
    }

    public boolean isDetailEmpty() {
        // An item without detailInfo counts as empty.
        return this.detailInfo != null ? this.detailInfo.isEmpty() : true;
    }

    /**
     * Without detailInfo a fresh JSONObject is returned each call, so values put into it are not
     * kept.
     */
    public JSONObject getDetailJson() {
        return this.detailInfo != null ? this.detailInfo.getData() : new JSONObject();
    }

    /**
     * Codes 26 and 27 are checked here, apart from the 39 and 40 that isAd checks.
     */
    public boolean isAdType() {
        return this.type == 26 || this.type == 27;
    }

    public boolean isVideo() {
        return this.isMiniVideo() || this.isTab() || this.isAd();
    }

    public boolean isPhotoSet() {
        return this.type == 11;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItem newsItem = (NewsItem) o;

        // You can not call equals() on the banner item.
        if (newsItem.isBanner()) {
            return false;
        }

        return this.url.equals(newsItem.url);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also uses only url.
        return url.hashCode();
    }

    public boolean isLive() {
        return this.type == 38;
    }

    public boolean isMiniVideo() {
        return this.type == 9 || this.type == 33;
    }

    public boolean isTab() {
        return this.type == 15 || this.type == 22;
    }

    public boolean isAd() {
        return this.type == 39 || this.type == 40;
    }

    public boolean isArticle() {
        return "article".equals(this.contentType);
    }

    public boolean isYoutube() {
        return "youtube_video".equals(this.contentType);
    }

    public boolean hasDuration() {
        return durationMs > 0;
    }

    public boolean isBanner() {
        return this.type == 30;
    }

    public boolean isCard() {
        return this.type == 18;
    }

    public int getDisplayStyle() {
        return NewsItemTypeResolver.resolveFinalType(this);
    }

    public NewsItem setMedia(NewsMedia media) {
        this.media = media == null ? NewsMedia.EMPTY : media;
        return this;
    }

    /**
     * A null media is reset to EMPTY; when the media has no id and detailInfo exists, the media
     * from detailInfo replaces the field, so later calls return that one.
     */
    public NewsMedia getMedia() {
        if (media == null) {
            media = NewsMedia.EMPTY;
        }

        if (media != null && TextUtils.isEmpty(media.id)) {
            if (this.detailInfo != null) {
                media = this.detailInfo.getMedia();
            }
        }

        return media;
    }

    /**
     * Copies a fixed subset of fields, including type; extras are merged with putAll, so keys
     * present in both take the other item's value while keys only here stay.
     */
    public void copyFrom(NewsItem other) {
        if (other == null) return;

        this.sortWeight = other.sortWeight;
        this.sortTime = other.sortTime;
        this.source = other.source;
        this.videoTitle = other.videoTitle;
        this.articleUrl = other.articleUrl;
        this.sourceLabel = other.sourceLabel;
        this.read = other.read;
        this.showInfo = other.showInfo;
        this.hidden = other.hidden;
        this.tagged = other.tagged;
        if (this.extras != null && other.extras != null) {
            this.extras.putAll(other.extras);
        }
        this.durationMs = other.durationMs;
        this.type = other.type;
    }

    /**
     * Resets the code to 1 before setContentType runs the resolver, so the resolver starts from
     * the default type rather than the previous one.
     */
    public void resetType(String type) {
        this.type = 1;
        this.setContentType(type);
    }

    public void putDetailExtra(String key, Object value) {
        if (this.detailInfo != null) {
            this.detailInfo.putValue(key, value);
        }
    }

    public void putExtraString(String key, String value) {
        this.extras.putString(key, value);
    }

    public void putExtraBoolean(String key, boolean value) {
        this.extras.putBoolean(key, value);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A list shorter than requiredCount returns false without looping; otherwise it counts items
     * whose cover passes isLargeImage and stops once the count is reached, e.g. with 3 required
     * and covers 100x100, null, 90x90, 80x80 it returns true at the fourth item.
     */
    boolean hasEnoughValidImages(int requiredCount) {
        int validImageCount = 0;
        if (this.images.size() >= requiredCount) {
            for (ImageItem item : this.images) {
                if (this.isLargeImage(item.cover)) {
                    validImageCount++;
                    if (validImageCount >= requiredCount) {
                        return true;
                    }
                }
            }
        }
        return validImageCount >= requiredCount;
    }

    /**
     * Reads the "source" key of sourceJson, not the source field; with no sourceJson it returns
     * "".
     */
    public String getSource() {
        if (this.sourceJson != null) {
            return this.sourceJson.optString("source");
        }
        return "";
    }

    public boolean hasUserGroup() {
        return !TextUtils.isEmpty(this.getUserGroup());
    }

    /**
     * Reads the "user_group" key of extras, not the userGroup field.
     */
    public String getUserGroup() {
        return this.extras.getString("user_group");
    }

    public void copyStateFrom(NewsItem other) {
        if (other == null) return;
        this.isTop = other.isTop;
        this.isHot = other.isHot;
        this.isNew = other.isNew;
        this.isFeatured = other.isFeatured;
        this.seen = other.seen;
        this.clicked = other.clicked;
        this.pinned = other.pinned;
        this.detailText = other.detailText;
        this.imgSource = other.imgSource;
    }

    public void setContentType(String contentType) {
        this.contentType = TextUtils.isEmpty(contentType) ? "" : contentType;
        NewsItemTypeResolver.resolveType(this);
    }

    /**
     * Refines the type through the resolver before returning it, so reading the type can change
     * the stored field.
     */
    public int getType() {
        syncState();
        return this.type;
    }

    public void setVideoDownloaded(boolean downloaded) {
        if (this.extras != null) {
            this.extras.putBoolean("video_downloaded", downloaded);
        }
    }

    public void syncState() {
        NewsItemTypeResolver.refineType(this);
    }

    public void setPlayMode(String mode) {
        if (this.extras != null) {
            this.extras.putString("play_mode", mode);
        }
    }

    /**
     * Falls back to "manual" when extras is null or has no "play_mode" key.
     */
    public String getPlayMode() {
        if (this.extras == null) {
            return "manual";
        }
        return this.extras.getString("play_mode", "manual");
    }

    /**
     * Writes the same "news_source" key as setNewsSourceLabel, so the last call of either wins.
     */
    public void setNewsSource(String source) {
        this.extras.putString("news_source", source);
    }

    /**
     * Copies list-level counters and flags, then returns true only when the version number
     * differed before the copy.
     */
    public boolean copyListFields(NewsItem other) {
        this.refId = other.refId;
        this.commentCount = other.commentCount;
        this.likeCount = other.likeCount;
        this.viewCount = other.viewCount;
        this.shareCount = other.shareCount;
        this.collected = other.collected;
        this.liked = other.liked;
        this.style = other.style;
        this.followed = other.followed;
        this.selected = other.selected;
        this.pinned = other.pinned;
        boolean changed = this.version != other.version;
        this.version = other.version;
        return changed;
    }

    public boolean isFromTabVideo() {
        return this.extras.getBoolean("from_tab_video");
    }

    public boolean isFromMiniVideo() {
        return this.extras.getBoolean("from_mini_video", false);
    }

    @Override
    public Object clone() {
        return cloneItem();
    }

    @Override
    public int compareTo(Object another) {
        return compareByTime((NewsItem) another);
    }

    /**
     * Higher sortWeight sorts first: weights 5 and 2 give 2 - 5 = -3, placing this item earlier;
     * equal weights fall back to ascending sortTime.
     */
    public int compareByTime(NewsItem other) {
        if (this.sortWeight == other.sortWeight) {
            return Long.compare(this.sortTime, other.sortTime);
        }
        return other.sortWeight - this.sortWeight;
    }

    public void setNewsSourceLabel(String label) {
        this.extras.putString("news_source", label);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public String getFirstImageUrl() {
        return CollectionUtils.isNotEmpty(this.images) ? this.images.get(0).url : "";
    }

    /**
     * The tab-video flag overrides any stored news_source; otherwise the stored value or "main" is
     * returned.
     */
    public String getNewsSource() {
        if (this.isFromTabVideo()) {
            return "video_main";
        }
        return this.extras.getString("news_source", "main");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        parcelHelper.writeToParcel(this, dest, flags);
    }

    public void removeDetailKey(String key) {
        if (this.detailInfo != null) {
            this.detailInfo.removeKey(key);
        }
    }

    /**
     * True only for pinned items not yet seen.
     */
    public boolean isUnread() {
        return this.pinned && !this.seen;
    }

    /**
     * True when source is "rec" and the item did not come from the video tab.
     */
    public boolean isRecommended() {
        return !TextUtils.isEmpty(this.source) && !isFromTabVideo() && "rec".equals(this.source);
    }

    /**
     * Info shows only when showInfo is set and the item is not hidden.
     */
    public boolean isShowingInfo() {
        return showInfo && !hidden;
    }

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
