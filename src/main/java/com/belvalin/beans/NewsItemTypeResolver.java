/*
 * Sets a NewsItem's numeric type in stages. resolveType maps contentType to a type, using
 * resolveYoutubeType for "youtube_video" and resolveFallbackType for other strings. refineType
 * then overrides the type for recommended tab, ad and type-9 items. resolveFinalType adjusts
 * image-list types by counting valid images and remaps them when AppStyleConfig reports the new
 * list style. Each stage writes newsItem.type, and later stages read what earlier ones left there.
 */
package com.belvalin.beans;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.support.DebugLog;

import org.json.JSONObject;

public class NewsItemTypeResolver {

    /**
     * A switch on a null String throws, so null or empty contentType is first turned into "",
     * which falls to the default branch.
     */
    static void resolveType(NewsItem newsItem) {

        if (TextUtils.isEmpty(newsItem.contentType)) {
            newsItem.contentType = "";
        }

        switch (newsItem.contentType) {

            case "video":
                newsItem.type = 9;
                return;

            case "horoscope":
                newsItem.type = 11;
                return;

            case "image":
                newsItem.type = 38;
                return;

            // "funny" gets the same type as "video".
            case "funny":
                newsItem.type = 9;
                return;

            case "youtube_video":
                newsItem.type = NewsItemTypeResolver.resolveYoutubeType(newsItem);
                return;

            case "topic":
                newsItem.type = 30;
                return;

            default:
                newsItem.type = resolveFallbackType(newsItem);
                return;
        }
    }

    /**
     * True for the six type codes that the fallback path keeps unchanged.
     */
    static boolean isSpecialType(NewsItem newsItem) {
        return newsItem.type == 5
                || newsItem.type == 10
                || newsItem.type == 8
                || newsItem.type == 11
                || newsItem.type == 4
                || newsItem.type == 18;
    }

    /**
     * Uses sourceJson, which must be set beforehand. Without it the method logs an error and
     * returns 15. A usable "expiring_mp4" link, or an "mp4" or "gif" key, gives 39; anything else
     * gives 15. It also sets retryCount as a side effect on the 39 paths.
     */
    public static int resolveYoutubeType(NewsItem newsItem) {
        JSONObject sourceData = newsItem.sourceJson;
        if (sourceData == null) {
            DebugLog.logError("VIDEO", "错误~!!视频类型需要先获取videoSource数据!!!");
            return 15;
        }

        String mp4Link = sourceData.optString("expiring_mp4", "");
        // The literal text "null" in any letter case counts as no link, as does an empty value.
        if (!TextUtils.isEmpty(mp4Link) && !"null".equalsIgnoreCase(mp4Link)) {
            // Set before the source check, so sources other than "yt" and "fb" keep this value.
            newsItem.retryCount = 140081;

            String source = newsItem.getSource();
            switch (source) {
                case "yt":
                    newsItem.retryCount = 140082;
                    break;

                case "fb":
                    newsItem.retryCount = 140083;
                    break;

                default:
                    break;
            }

            return 39;

        } else if (sourceData.has("mp4") || sourceData.has("gif")) {
            newsItem.retryCount = 140081;
            return 39;

        } else if (sourceData.has("youtube_id")) {

        }

        return 15;
    }

    /**
     * Later checks can override earlier ones: a recommended item that is both tab and ad ends as
     * 40. The type-9 check does not fire once the type is 22 or 40.
     */
    static void refineType(NewsItem newsItem) {
        if (newsItem.isTab() && newsItem.isRecommended()) {
            newsItem.type = 22;
        }

        if (newsItem.isAd() && newsItem.isRecommended()) {
            newsItem.type = 40;
        }

        if (newsItem.type == 9 && newsItem.isRecommended()) {
            newsItem.type = 33;
        }
    }

    /**
     * Types 1, 21 and 3 are recounted from valid images. For example, 3 valid images give 3, 2
     * give 21, 1 gives 1 and none gives 0. When the new list style is on, a 1 then becomes 42 and
     * a 21 or 3 becomes 1. The check for 1 runs first, so a 21 or 3 turned into 1 is not converted
     * again to 42.
     */
    public static int resolveFinalType(NewsItem newsItem) {
        if (newsItem.type == 1 || newsItem.type == 21
                || newsItem.type == 3) {
            newsItem.type = 0;
            if (newsItem.hasEnoughValidImages(3)) {
                newsItem.type = 3;
            } else if (newsItem.hasEnoughValidImages(2)) {
                newsItem.type = 21;
            } else if (newsItem.hasEnoughValidImages(1)) {
                newsItem.type = 1;
            }
        }

        AppStyleConfig config = AppStyleConfig.getInstance();
        if (!config.isListNew()) {
            return newsItem.type;
        }
        if (newsItem.type == 1) {
            newsItem.type = 42;
        }
        if (newsItem.type == 21
                || newsItem.type == 3) {
            newsItem.type = 1;
        }
        return newsItem.type;
    }

    /**
     * Precedence is: a non-empty tag gives 9; a special type is kept; type 1 is checked against
     * images; any other type is kept.
     */
    private static int resolveFallbackType(NewsItem newsItem) {
        int type;
        if (!TextUtils.isEmpty(newsItem.tag)) {
            type = 9;
        } else if (isSpecialType(newsItem)) {
            type = newsItem.type;
        } else if (newsItem.type == 1) {
            if (CollectionUtils.isNotEmpty(newsItem.images)) {
                type = 1;
            } else {
                // The images list is known to be empty here, so this yields 0 when relatedImages
                // is also empty and leaves the type at 1 otherwise.
                int imageCount = newsItem.images.size();
                int relatedImageCount = newsItem.relatedImages.size();
                if (imageCount == 0 && relatedImageCount == 0) {
                    type = 0;
                } else {
                    type = newsItem.type;
                }
            }
        } else {
            type = newsItem.type;
        }

        return type;
    }
}
