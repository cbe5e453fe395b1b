/*
 * Turns feed and detail JSON objects into NewsItem beans and caches article JSON for later detail
 * views. parseNewsItem maps a list entry field by field and mergeDetail maps a detail response.
 * Both run image arrays through parseImages with the item url as key, and both finish by handing
 * JSON to saveContent. saveContent lazily creates one shared async DAO and stores a payload keyed
 * by url only when the JSON carries a non-empty content string. The static video helpers read an
 * item's video_source object to choose a playable URL or a YouTube cover.
 */
package com.belvalin.news.parse;

import android.text.TextUtils;

import com.brivotec.comment.parser.CommentListParser;
import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.p.news.NewsLoader;
import com.belvalin.parser.ImageItemParser;
import com.belvalin.parser.NewsMediaParser;
import com.belvalin.parser.ResponseParser;
import com.belvalin.timeago.DateUtils;
import com.simple.database.dao.async.AsyncDao;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemParser implements ResponseParser<NewsItem, JSONObject> {

    private static ImageItemParser imageParser = new ImageItemParser();
    private static AsyncDao<JsonPayload> newsDao;

    /**
     * Uses the shared DateUtils date-time format; parse stamps the current time formatted this way
     * as the item's sourceLabel.
     */
    public static String formatDate(Date date) {
        return DateUtils.getDateTimeFormat().format(date);
    }

    public static String formatNow() {
        return formatDate(new Date());
    }

    /**
     * Same as mergeDetail on a fresh item, so the result has type 30 whenever json is non-null.
     */
    public NewsItem parseDetailItem(JSONObject json) {
        return mergeDetail(null, json);
    }

    /**
     * 合并详情到当前对象
     *
     * @param item
     * @param json
     * @return
     */
    public NewsItem mergeDetail(NewsItem item, JSONObject json) {
        if (item == null) {
            item = NewsItem.create();
        }
        if (json != null) {
            // url is set first because parseImages below copies it into every image's alt.
            item.url = json.optString("id");
            item.contentType = json.optString("type");
            item.title = json.optString("desc");
            item.channelName = json.optString("title");
            JSONArray images = json.optJSONArray("block_images");
            item.images = parseImages(item.url, images);
            JSONArray relatedImages = json.optJSONArray("images");
            item.relatedImages = parseImages(item.url, relatedImages);
            item.detailText = json.optString("share_url");
            try {
                // The rebuilt object uses the keys top_images, related_images and content, which
                // are the names parseNewsItem and hasContent read, so a detail response is cached
                // in the list-entry layout; it is stored only when detail is non-empty.
                JSONObject content = new JSONObject();
                content.put("top_images", images);
                content.put("related_images", relatedImages);
                content.put("content", json.optString("detail"));
                saveContent(item, content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Type 30 marks items built from detail JSON; NewsListParser2 sets the same type on
            // topic items.
            item.type = 30;
        }
        return item;
    }

    /**
     * 解析列表
     *
     * @param source
     * @return
     */
    public static List<ImageItem> parseImages(String key, JSONArray source) {
        // Never returns null: a missing array gives an empty mutable list.
        List<ImageItem> parsedImages = new ArrayList<ImageItem>();
        if (source == null) {
            return parsedImages;
        }
        int size = source.length();
        for (int loop = 0; loop < size; loop++) {
            JSONObject sourceImage = source.optJSONObject(loop);
            // isNull is true both for a missing origin key and for a JSON null, so such images are
            // skipped along with non-object entries; e.g. [{origin:{...}}, "x", {}] yields one
            // image.
            if (sourceImage == null || sourceImage.isNull("origin")) {
                continue;
            }
            ImageItem parsedImage = imageParser.parse(sourceImage);
            parsedImage.alt = key;
            parsedImages.add(parsedImage);
        }
        return parsedImages;
    }

    @Override
    public NewsItem parse(JSONObject json) {
        // The key becomes the item's sourceLabel, so each call stamps the current time.
        return parseNewsItem(json, formatNow());
    }

    public static String resolveVideoUrl(NewsItem item) {
        if (item == null || item.sourceJson == null) {
            return "";
        }
        // The expiring URL is tried first, and loaded is computed before the fallbacks, so a URL
        // that comes from mp4 or gif leaves loaded false; e.g. an empty decoded URL with mp4 set
        // returns the mp4 URL with loaded false, and a URL containing feedhost.example also counts
        // as not loaded.
        String url = decodeExpiringUrl(item.sourceJson);
        item.loaded = !TextUtils.isEmpty(url) && !url.contains("feedhost.example");
        if (TextUtils.isEmpty(url)) {
            url = item.sourceJson.optString("mp4");
        }
        if (TextUtils.isEmpty(url)) {
            url = item.sourceJson.optString("gif");
            // 预判视频是gif格式
            if (!TextUtils.isEmpty(url)) {
                item.videoFormat = "gif";
            }
        }
        return url;
    }

    public static String getYoutubeId(JSONObject json) {
        if(json != null){
            return json.optString("youtube_id");
        }
        return "";
    }

    /**
     * json must be non-null whenever id is non-empty, since it is read without a check. The cover
     * is taken at the index where id appears in youtube_video_ids; an unlisted id leaves the index
     * at 0, and an index past the parsed covers falls back to the first cover. Example: ids
     * [a,b,c] and id c give index 2, but with only two covers covers[0] is returned. Covers count
     * only entries parseImages keeps, so a skipped entry shifts the indexes.
     */
    public static String findYoutubeCover(String key, String id, JSONObject json) {
        if(TextUtils.isEmpty(id)){
            return "";
        }
        int selected = 0;
        JSONArray youtubeIds = json.optJSONArray("youtube_video_ids");
        if (youtubeIds != null && youtubeIds.length() > 0) {
            int length = youtubeIds.length();
            for (int x = 0; x < length; x++) {
                String youtubeId = youtubeIds.optString(x);
                if(id.equals(youtubeId)){
                    selected = x;
                    break;
                }
            }
        }
        JSONArray youtubeImages = json.optJSONArray("youtube_video_covers");
        List<ImageItem> covers = parseImages(key, youtubeImages);
        int size = covers.size();
        if(size > 0){
            ImageItem youtubeCover;
            if(selected < size){
                youtubeCover = covers.get(selected);
            } else {
                youtubeCover = covers.get(0);
            }
            if(youtubeCover != null && youtubeCover.cover != null) {
                return youtubeCover.cover.url;
            }
        }
        return "";
    }

    public static String decodeExpiringUrl(JSONObject content) {
        if (content == null || content == null) {
            return "";
        }
        // optString's default "" keeps a missing key from reaching decrypt as anything but "".
        String expiringUrl = content.optString("expiring_mp4", "");
        if ("null".equalsIgnoreCase(expiringUrl)) {
            // 兼容服务器发过来的文本'null'
            return "";
        }
        // A value already starting with http is returned as is; anything else is treated as
        // encrypted, decrypted and then URL-decoded.
        if (!TextUtils.isEmpty(expiringUrl) && expiringUrl.startsWith("http")) {
            return expiringUrl;
        }
        expiringUrl = UrlUtils.decrypt(expiringUrl);
        return URLDecoder.decode(expiringUrl);
    }

    /**
     * key is stored as sourceLabel; list callers pass one formatted timestamp so a whole batch
     * shares it.
     */
    public NewsItem parseNewsItem(JSONObject json, String key) {
        NewsItem news = NewsItem.create();
        if (json == null) {
            return news;
        }
        news.url = json.optString("id");
        String title = json.optString("title");
        // A blank or whitespace-only title falls back to the content text; e.g. title "  " is
        // replaced by the value of content.
        news.title = TextUtils.isEmpty(title) ? "" : title.trim();
        if(TextUtils.isEmpty(news.title)){
            news.title = json.optString("content", "");
        }
        news.subtitle = json.optString("source");
        news.channelName = json.optString("source_url");
        news.summary = json.optString("published_at");
        news.tag = json.optString("video", "");
        news.version = json.optInt("comments_count", 0);
        news.style = json.optInt("like_count", 0);
        news.layout = json.optInt("shared_count", 0);
        news.collected = json.optBoolean("liked", false);
        news.liked = json.optBoolean("favored", false);
        news.shareUrl = json.optString("duration", "");
        news.pinned = json.optBoolean("show_src_direct", false);
        news.category = String.valueOf(json.optLong("seq_id", 0));
        news.userGroup = json.optString("fav_id", "");
        int isHot = json.optInt("is_hot", 0);
        news.muted = isHot == 1;
        news.fromMiniVideo = json.optBoolean("op_recommend");
        // listId keeps its default when category is missing or JSON null.
        if (!json.isNull("category")) {
            news.listId = json.optString("category");
        }
        news.showInfo = json.optBoolean("is_next_ad", false);
        news.images = parseImages(news.url, json.optJSONArray("top_images"));
        news.relatedImages = parseImages(news.url, json.optJSONArray("related_images"));
        news.detailText = json.optString("share_url", "");
        news.selected = json.isNull("subscribed") ? null : json.optBoolean("subscribed");
        news.setMedia(new NewsMediaParser().parseMedia(json.optJSONObject("media")));
        news.getMedia().key = json.optString("site_url", "");
        news.userGroup = json.optString("fav_id", "");
        news.sourceLabel = key;
        news.pendingRefresh = json.optBoolean("bubble_switch_on");
        news.followed = json.optBoolean("has_commented");
        boolean isBig = json.optBoolean("bigger", false);
        // images is never null here, because parseImages always returns a list.
        if (isBig && news.images.size() > 0) {
            // 大图视图只支持带图的新闻
            news.type = 20;
        }
        news.sourceJson = json.optJSONObject("video_source");
        if (news.sourceJson != null) {
            try {
                // video_size is copied into video_source so it travels with the source object;
                // org.json rejects NaN, which optDouble returns for a missing video_size, so then
                // the catch runs and the key is left out.
                news.sourceJson.put("video_size", json.optDouble("video_size"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        news.setContentType(json.optString("type", ""));
        news.imgSource = json.optString("ad_type");
        news.refId = json.optString("attitude");
        news.likeCount = json.optInt("sad_count");
        news.commentCount = json.optInt("happy_count");
        news.shareCount = json.optInt("angry_count");
        news.viewCount = json.optInt("shocked_count");
        news.videoUrl = json.optString("rec_time");
        news.publishTime = json.optLong("timestamp");
        news.videoPath = json.optString("cgroup");
        news.isTop = json.optBoolean("show_trending");
        // 快读标识位
        news.isHot = json.optBoolean("show_quick_view_btn");
        news.isNew = json.optBoolean("show_summary");
        news.isFeatured = json.optBoolean("load_ad");
        news.seen = json.optBoolean("is_mp");
        news.clicked = json.optBoolean("has_commented");
        news.showPlayer = json.optBoolean("cover_up", true);
        news.cached = json.optBoolean("has_video", false);
        // 音频评论数
        news.playCount = json.optInt("audio_comments_count");
        // 解析音频评论
        if (json.has("audio_comments")) {
            // Comments are keyed by the item url, so url must already be set; AudioCommentsBinder
            // then works on the parsed list.
            CommentListParser commentsParser = CommentListParser.getInstance();
            news.comments = commentsParser.parseCommentsField(news.url, json, "audio_comments");
            AudioCommentsBinder.bind(news);
        }
        // The whole entry is cached only when it has a non-empty content string.
        saveContent(news, json);
        return news;
    }

    /**
     * 对于新闻详情信息简单存储
     */
    public static void saveContent(NewsItem news, JSONObject json) {
        // The DAO is created on first use with double-checked locking on NewsLoader.class, and
        // this happens before the argument checks, so even a call that stores nothing initialises
        // it.
        if (newsDao == null) {
            synchronized (NewsLoader.class) {
                if (newsDao == null) {
                    newsDao = AsyncDao.create(NewsDetailCache.class);
                }
            }
        }
        // An empty url would leave the payload without a key, so nothing is stored.
        if (news == null || TextUtils.isEmpty(news.url) || json == null) {
            return;
        }
        if (!hasContent(news, json)) {
            return;
        }
        // The payload is queued for insert through the async DAO and also attached to the item as
        // detailInfo.
        JsonPayload payload = new JsonPayload(news.url, json);
        newsDao.insert(payload);
        news.detailInfo = payload;
    }

    /**
     * 判断JSON对象是否已包含文章内容
     *
     * @param item
     * @param json
     * @return
     */
    private static boolean hasContent(NewsItem item, JSONObject json) {
        // Only the content key decides; a missing key or an empty string means no content.
        String content = json.optString("content", "");
        return !TextUtils.isEmpty(content);
    }
}
