/*
 * Builds the list of NewsItems for one feed response. parseFeed parses the articles array through
 * NewsItemParser. Unless onlyWrite is set, it then splices in video, funny, horoscope, update,
 * topic and banner items at positions the server gives, and flags ad slots in place. It finishes
 * by stamping refresh data on every item. The steps run in a fixed order, so each position is read
 * against the list as changed by the steps before it. The update item comes from a parser that
 * every call shares, set through setUpdateParser.
 */
package com.belvalin.news.parse;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.parser.ImageItemParser;
import com.belvalin.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListParser2 implements ResponseParser<List<NewsItem>, JSONObject> {

    private static NewsItemParser newsParser = new NewsItemParser();
    private static com.belvalin.parser.NewsItemParser updateParser;

    /**
     * articles must not be null. One timestamp key is computed per call, so every item of a batch
     * gets the same sourceLabel, and entries whose url comes out empty are dropped.
     */
    public static List<NewsItem> parseArticles(JSONArray articles) {
        List<NewsItem> newsList = new ArrayList<NewsItem>();
        int len = articles.length();
        String key = NewsItemParser.formatDate(new Date());
        for (int i = 0; i < len; i++) {
            JSONObject json = articles.optJSONObject(i);
            NewsItem item = newsParser.parseNewsItem(json, key);
            if (!TextUtils.isEmpty(item.url)) {
                newsList.add(item);
            }
        }
        return newsList;
    }

    public static void setUpdateParser(com.belvalin.parser.NewsItemParser updateParser) {
        NewsListParser2.updateParser = updateParser;
    }

    /**
     * Inserts at loc when it is an existing index and appends otherwise; e.g. with 5 items loc 3
     * lands at index 3, while loc 5 or 9 goes to the end, and an empty list always appends.
     */
    private static void insertItem(List<NewsItem> newsList, int loc, NewsItem item) {
        if (newsList == null) {
            return;
        }
        if (newsList.size() - 1 >= loc) {
            newsList.add(loc, item);
        } else {
            newsList.add(item);
        }
    }

    private static void insertVideoItem(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject articleJson = json.optJSONObject("data");
        // The article sits under data and goes through parse, which stamps the current time; an
        // item with an empty url is not inserted, and a missing loc means the top.
        NewsItem videoItem = newsParser.parse(articleJson);
        if (!TextUtils.isEmpty(videoItem.url)) {
            insertItem(newsList, json.optInt("loc", 0), videoItem);
        }
    }

    private static void markAdItem(List<NewsItem> newsList, JSONObject ad, boolean isMediaAd) {
        if (ad == null) {
            return;
        }
        // Ad markers change an existing item instead of inserting one; the default -1 and any
        // index outside the list do nothing. loc counts the video and funny items already
        // inserted.
        int loc = ad.optInt("loc", -1);
        if (loc >= 0 && loc < newsList.size()) {
            NewsItem item = newsList.get(loc);
            item.showInfo = true;
            item.tagged = isMediaAd;
            item.imgSource = ad.optString("ad_type");
            item.adType = ad.optString("ad_type");
        }
    }

    public static List<NewsItem> parseNewsArray(JSONArray articles) {
        if (articles == null || articles.length() == 0) {
            // The empty result is immutable, so callers must not add to it.
            return Collections.<NewsItem>emptyList();
        }
        List<NewsItem> topics = new ArrayList<>();
        int len = articles.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = articles.optJSONObject(i);
            // Entries go through the detail mapping, so each kept item has type 30.
            NewsItem topicNews = newsParser.parseDetailItem(json);
            if (!TextUtils.isEmpty(topicNews.url)) {
                topics.add(topicNews);
            }
        }
        return topics;
    }

    private static void insertFunnyItem(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        // Same shape as the video block: article under data, position in loc, and an empty url
        // means no insert.
        JSONObject articleJson = json.optJSONObject("data");
        NewsItem item = newsParser.parse(articleJson);
        if (!TextUtils.isEmpty(item.url)) {
            item.type = 33;
            insertItem(newsList, json.optInt("loc", 0), item);
        }
    }

    /**
     * 插入更新消息
     *
     * @param newsList
     */
    private static void insertUpdateItem(List<NewsItem> newsList, JSONObject update, boolean quickRead) {
        // Does nothing until setUpdateParser has been called. The quick-read flag is set on the
        // shared handler before each parse.
        if (updateParser != null) {
            updateParser.setQuickRead(quickRead);
            NewsItem updateItem = updateParser.parse(update);
            if (updateItem != null) {
                // The update always goes to the top, and because this step runs after the
                // horoscope step it ends up above it; its raw JSON is cached only when it has
                // non-empty content.
                insertItem(newsList, 0, updateItem);
                NewsItemParser.saveContent(updateItem, update);
            }
        }
    }

    private static void insertHoroscopeItem(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        // Unlike video and funny, the horoscope object itself is the article, with no data wrapper
        // and no loc, and it is always placed at the top.
        NewsItem horoscope = newsParser.parse(json);
        horoscope.type = 11;
        if (!TextUtils.isEmpty(horoscope.url)) {
            insertItem(newsList, 0, horoscope);
        }
    }

    @Override
    public List<NewsItem> parse(JSONObject json) {
        return parseFeed(json, false, false);
    }

    /**
     * 解析新闻列表
     *
     * @param json      新闻源数据
     * @param onlyWrite true时不插入非新闻项
     * @param quickRead 传给更新消息解析器的快速阅读标识
     * @return
     */
    public List<NewsItem> parseFeed(JSONObject json, boolean onlyWrite, boolean quickRead) {
        // A null response or one without articles gives an immutable empty list, with no refresh
        // data applied.
        if (json == null) {
            return Collections.emptyList();
        }
        JSONArray articles = json.optJSONArray("articles");
        if (articles == null) {
            return Collections.emptyList();
        }
        boolean relatedAd = json.optBoolean("related_ad", false);
        List<NewsItem> newsList = parseArticles(articles);
        // onlyWrite skips every splice and ad mark, but refresh data is still stamped.
        if (!onlyWrite) {
            insertVideoItem(newsList, json.optJSONObject("video"));
            insertFunnyItem(newsList, json.optJSONObject("funny"));
            markAdItem(newsList, json.optJSONObject("ad"), false);
            markAdItem(newsList, json.optJSONObject("media_ad"), true);
            insertHoroscopeItem(newsList, json.optJSONObject("horoscope"));
            insertUpdateItem(newsList, json.optJSONObject("update"), quickRead);
            // Topic and banner positions are read after the top inserts of horoscope and update,
            // each of which shifts later indexes by one.
            insertTopicItems(newsList, json.optJSONObject("topics"));
            insertBannerItem(newsList, json.optJSONObject("banner_info"));
            insertImageBannerItem(newsList, json.optJSONObject("image_banner_info"));
        }
        // Runs last so inserted items get the same refresh_id, ext_params and related_ad values as
        // the articles.
        setRefreshInfo(newsList, json, relatedAd);
        return newsList;
    }

    private void insertBannerItem(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        int pos = json.optInt("pos", 0);
        // Banner items are synthetic: url is the activity id and no empty-url check applies, so a
        // banner object is inserted even without activity_id.
        NewsItem bannerItem = NewsItem.create();
        bannerItem.url = json.optString("activity_id");
        bannerItem.channelName = json.optString("url");
        bannerItem.type = 35;
        bannerItem.contentType = "h5";
        bannerItem.userGroup = bannerItem.url;
        insertItem(newsList, pos, bannerItem);
    }

    private void insertImageBannerItem(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        int pos = json.optInt("pos", 0);
        NewsItem imageBannerItem = NewsItem.create();
        imageBannerItem.url = json.optString("activity_id");
        imageBannerItem.channelName = json.optString("url");
        imageBannerItem.type = 43;
        imageBannerItem.contentType = "image";
        imageBannerItem.userGroup = imageBannerItem.url;

        // images is created only if NewsItem.create left it null.
        if (imageBannerItem.images == null) {
            imageBannerItem.images = new LinkedList<ImageItem>();
        }
        // The single show_image becomes the item's only image, keyed by the activity id the same
        // way parseImages keys images.
        ImageItem img = new ImageItemParser().parse(json.optJSONObject("show_image"));
        img.alt = imageBannerItem.url;
        imageBannerItem.images.add(img);
        insertItem(newsList, pos, imageBannerItem);
    }

    private static void insertTopicItems(List<NewsItem> newsList, JSONObject json) {
        if (json == null) {
            return;
        }
        int loc = json.optInt("loc", 0);
        JSONArray articles = json.optJSONArray("data");
        if (articles == null || articles.length() == 0) {
            return;
        }
        List<NewsItem> topicItems = parseNewsArray(articles);
        if (topicItems == null || topicItems.size() == 0) {
            return;
        }
        // Topics fill consecutive slots from loc; e.g. loc 2 with three topics in a 10-item list
        // gives indexes 2, 3 and 4, and past the end each one is appended, so order is kept.
        int offset = 0;
        for (NewsItem item : topicItems) {
            item.type = 30;
            insertItem(newsList, loc + offset, item);
            offset++;
        }
    }

    private static void setRefreshInfo(List<NewsItem> newsList, JSONObject json, boolean relatedAd) {
        String refreshId = json.optString("refresh_id");
        String extParams = json.optString("ext_params");
        for (NewsItem item : newsList) {
            item.videoTitle = refreshId;
            item.articleUrl = extParams;
            item.paid = relatedAd;
        }
    }
}
