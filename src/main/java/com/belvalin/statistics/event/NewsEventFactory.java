/*
 * Builds analytics events for news items: clicks into detail, play starts, reads, shares, refresh
 * timings and ad or media requests. The list-click, play and read builders copy item fields into
 * the payload. They then call fillCommon, which derives source, category, area and tag from the
 * item's extras and flags through getCategory and buildTag. Media and ad events use host type 2,
 * and the rest keep the default 1. Refresh and news-to-UI builders return null for non-positive
 * durations, so callers must check.
 */
package com.belvalin.statistics.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewsEventFactory {

    /**
     * click category news to detail
     *
     * @param news     item
     * @param position list position
     * @return event
     */
    public static Event clickToDetailEvent(NewsItem news, int position) {
        return newEvent(news, position, "click_to_detail");
    }

    private static Event newEvent(NewsItem news, int position, String eventType) {
        Event event = new Event(eventType);
        // fillCommon reads extras without a null check, so an empty bundle is created first; this
        // mutates the caller's NewsItem.
        if (news.extras == null) {
            news.extras = new Bundle();
        }
        event.putString("session_id", event.session);
        // Payload keys come from differently named item fields, e.g. refresh_id from videoTitle
        // and cgroup from videoPath. readEvent and the impression event use the same mapping.
        event.putString("refresh_id", news.videoTitle);
        event.putString("id", news.url);
        event.putObject("list_pos", position);
        event.putString("cgroup", news.videoPath);
        event.putObject("is_like", news.collected);
        event.putString("asid", news.category);
        event.putString("article_type", news.contentType);
        fillCommon(event, news);
        return event;
    }

    public static Event clickBeginEvent(NewsItem news, int position, String channel,
                                        boolean detail) {
        // Area from channel is written after fillCommon, so a non-empty channel replaces any area
        // taken from the extras.
        Event event = newEvent(news, position, "click_begin");
        event.putObject("play_in_detail", detail);
        event.putString("play_mode", news.getPlayMode());
        if (!TextUtils.isEmpty(channel)) {
            event.putString("area", channel);
        }
        // Runs last because reportVideoPlay reads the source that fillCommon stored in the
        // payload.
        reportVideoPlay(news, event, detail);
        return event;
    }

    /**
     * news read event without channel field
     *
     * @param news     news
     * @param position news list item position
     * @return event
     */
    public static Event clickBeginWithoutArea(NewsItem news, int position, boolean detail) {
        // Passing an empty channel skips the area override, leaving whatever fillCommon set.
        return clickBeginEvent(news, position, "", detail);
    }

    public static Event readEvent(NewsItem item, NewsReadRecord record, long readTime) {
        Event readEvent = new Event("click");
        readEvent.putString("id", item.url);
        // Same bundle guard as newEvent, needed before the extras reads below and fillCommon.
        if (item.extras == null) {
            item.extras = new Bundle();
        }
        readEvent.putString("session_id", readEvent.session);
        readEvent.putString("refresh_id", item.videoTitle);
        readEvent.putString("ext_params", item.articleUrl);
        readEvent.putObject("list_pos", record.readPosition);
        // the max duration is 2 hours
        // double check the min duration value
        float maxDuration = 2 * 60 * 60;
        // Clamps the read time to 0..7200: 9000 becomes 7200 and -3 becomes 0.
        float duration = Math.min(record.readSpeed, maxDuration);
        readEvent.putObject("duration", duration < 0 ? 0 : duration);
        // A NaN ratio is replaced with 1 on the record itself, so percent becomes 100; a ratio of
        // 0.35 gives 35.0.
        if (Float.isNaN(record.readRatio)) {
            record.readRatio = 1;
        }
        // 这里的percent值 其实是 readRatio * 100 ;
        readEvent.putObject("percent", record.readRatio * 100);
        readEvent.putObject("is_favorite", item.liked);
        readEvent.putObject("is_like", item.collected);

        boolean isComment = item.extras.getBoolean("is_comment", false);
        // is_comment is true when the extras flag is set, otherwise it falls back to
        // item.followed.
        readEvent.putObject("is_comment", isComment ? true : item.followed);
        readEvent.putObject("is_report",
                item.extras.getBoolean("is_report", false));
        // whether the user clicked an ad
        readEvent.putObject("click_ad", item.extras.getBoolean("click_ad", false));
        readEvent.putObject("preload", item.hasDuration() ? 1 : 0);
        readEvent.putObject("c_count", item.version);
        // related_article_id is always present: a JSON array of the ids from extras, or an empty
        // array when the list is null or empty.
        ArrayList<String> relatedIds = item.extras.getStringArrayList("related_article_id");
        JSONArray related_article_id = new JSONArray();
        if (CollectionUtils.isNotEmpty(relatedIds)) {
            for (String id : relatedIds) {
                related_article_id.put(id);
            }
            readEvent.putObject("related_article_id", related_article_id);
        } else {
            related_article_id = new JSONArray();
            readEvent.putObject("related_article_id", related_article_id);
        }
        // getInt returns 0 when the key is missing.
        readEvent.putObject("related_count", item.extras.getInt("related_news_count"));
        readEvent.putObject("ts_ms", readTime);
        // when push news read this field
        String pushSdk = item.extras.getString("push_sdk");
        if (!TextUtils.isEmpty(pushSdk)) {
            readEvent.putString("push_sdk", pushSdk);
        }

        readEvent.putString("cgroup", item.videoPath);
        readEvent.putString("asid", item.category);
        readEvent.putString("article_type", item.contentType);
        fillCommon(readEvent, item);
        // 添加字数字段

        readEvent.putObject("words", !TextUtils.isEmpty(item.getDetailText()) ? item.getDetailText().length() : 0);

        // image count
        Integer count = 0;
        // Image count prefers relatedImages, then images, else 0, e.g. 3 related and 5 regular
        // images report 3.
        if (CollectionUtils.isNotEmpty(item.relatedImages)) {
            count = item.relatedImages.size();
        } else if (CollectionUtils.isNotEmpty(item.images)) {
            count = item.images.size();
        } else {
            count = 0;
        }
        readEvent.putObject("img_count", count);

        readEvent.putObject("play_mode", item.getPlayMode());
        return readEvent;
    }

    public static Event mediaRequestEvent(String articleId, String gaid) {
        // Uses host type 2, as do the two ad events below.
        Event event = new Event("media_request", 2);
        event.putString("type", "media_request");
        // 文章id
        event.putString("article_id", articleId);
        // google advertisement id
        event.putString("gaid", gaid);

        return event;
    }

    /**
     * @param newsId    news id
     * @param shareArea share area
     * @param platform  share platform
     * @return event
     */
    public static Event shareEvent(String newsId, String shareArea, String platform) {
        // Unlike the news-click builders, no session_id, date or common fields are added.
        Event event = new Event("share");
        event.putString("type", "share");
        event.putString("share_area", shareArea);
        event.putString("news_id", newsId);
        event.putString("platform", platform);
        return event;
    }

    public static Event appAdEvent(String adSdk, String adTitle, String adPictureUrl,
                                   String adLandingUrl) {

        Event event = new Event("app_ad", 2);
        event.putString("type", "app_ad");
        event.putString("ad_sdk", adSdk);
        event.putString("ad_title", adTitle);
        event.putString("ad_pic_url", adPictureUrl);
        event.putString("ad_Landing_url", adLandingUrl);
        return event;
    }

    /**
     * @param revealer name
     * @param hasNews  boolean
     * @param duration refresh duration
     * @return event, or null if duration is not positive
     */
    public static Event refreshEvent(String revealer, boolean hasNews, int duration) {
        if (duration <= 0) {
            return null;
        }

        Event event = new Event("refresh");
        event.putString("type", "refresh");
        event.putString("cate", revealer);

        // minmize duration value
        int maxDuration = 30 * 1000;
        // Duration is capped at 30,000, so 45,000 is reported as 30,000.
        duration = Math.min(duration, maxDuration);
        event.putObject("duration", duration);
        event.putObject("tag", hasNews ? 1 : 0);

        return event;
    }

    /**
     * Joins the matching flags with "|" in fixed order: mini video, muted, tab video, user group.
     * For example, an item from mini video that is also muted gives "trending|hot", and an item
     * with none of them gives an empty string.
     */
    public static String buildTag(NewsItem newsItem) {
        String tag = "";
        if (newsItem.fromMiniVideo) {
            tag += "trending";
        }

        if (newsItem.muted) {
            if (!TextUtils.isEmpty(tag)) {
                tag += "|";
            }
            tag += "hot";
        }

        if (newsItem.isFromTabVideo()) {
            if (!TextUtils.isEmpty(tag)) {
                tag += "|";
            }
            tag += "video_main";
        }

        if (newsItem.hasUserGroup()) {
            if (!TextUtils.isEmpty(tag)) {
                tag += "|";
            }
            tag += newsItem.getUserGroup();
        }

        return tag;
    }

    public static String getCategory(NewsItem news, String source) {
        // Returns an empty category for items with no source, banners, cards, tab videos and
        // notify items, and for sources such as hot_news_24, related, deep_link, anything
        // containing push, topic or favorite. Otherwise it returns the item's source in lower
        // case. source must be non-null, since contains and equals are called on it.
        if (TextUtils.isEmpty(news.source) ||
                news.isBanner() ||
                news.isCard() ||
                news.tabVideo ||
                "notify".equals(news.source) ||
                "hot_news_24".equals(source) ||
                "related".equals(source) ||
                "deep_link".equals(source) ||
                source.contains("push") ||
                source.equals("topic") ||
                "favorite".equals(source)) {
            return "";
        } else {
            return news.source.toLowerCase();
        }
    }

    private static void reportVideoPlay(NewsItem news, Event event, boolean detail) {
        // Only ad or tab items are reported to the SDK listener, as a play_video bundle with mode,
        // source and detail flag.
        if (news.isAd() || news.isTab()) {
            Bundle extras = new Bundle();
            extras.putString("play_mode", news.getPlayMode());
            extras.putString("source", event.getString("source"));
            extras.putBoolean("play_in_detail", detail);
            BelvaLinSdk.getListener().onEventBundle("play_video", extras);
        }
    }

    private static void fillCommon(Event event, NewsItem item) {
        // Source defaults to "main" when extras hold no news_source, and mini video items report
        // "mini_video" regardless.
        String source = item.extras.getString("news_source", "main");
        if (item.isFromMiniVideo()) {
            source = "mini_video";
        }
        event.putString("category", getCategory(item, source));
        event.putString("source", source);

        // Area and tag are only written when non-empty, so payloads may lack those keys.
        String area = item.extras.getString("area", "");
        if (!TextUtils.isEmpty(area)) {
            event.putString("area", area);
        }

        String tag = buildTag(item);
        if (!TextUtils.isEmpty(tag)) {
            event.putString("tag", tag);
        }
    }

    public static Event appAdClickEvent(String adSdk, String adLandingUrl) {
        Event event = new Event("app_ad_click", 2);
        event.putString("type", "app_ad_click");
        event.putString("ad_sdk", adSdk);
        event.putString("ad_Landing_url", adLandingUrl);
        return event;
    }

    /**
     * @param revealer tag : cate
     * @param hasNews  boolean
     * @param duration duration
     * @return event, or null if duration is not positive
     */
    public static Event newsToUiEvent(String revealer, boolean hasNews, int duration) {
        if (duration <= 0) {
            return null;
        }

        Event event = new Event("news_to_ui");
        event.putString("type", "news_to_ui");
        event.putString("cate", revealer);

        // min duration value
        int maxDuration = 30 * 1000;
        // Same 30,000 cap as refreshEvent: 12,000 stays 12,000.
        duration = Math.min(duration, maxDuration);
        event.putObject("duration", duration);
        event.putObject("tag", hasNews ? 1 : 0);

        return event;
    }
}
