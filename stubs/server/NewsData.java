// Stand-in for the app's news server: its content, loaded from the data file (stubs/server/news.json
// by default). Holds the channels, video channels, interests and articles of each language and turns
// them into the JSON shapes the app parses (article, image, media, channel), with URLs on the server.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class NewsData {

    /**
     * One article of the data file, with its place in time fixed when the data was loaded.
     */
    static final class Article {
        final String id;
        final String lang;
        final String category;
        final String type;
        /** seconds since the epoch; also the feed cursor (seq_id) */
        final long published;
        final Map<String, Object> source;

        Article(String lang, Map<String, Object> source, long published) {
            this.id = Json.str(source, "id", "");
            this.lang = lang;
            this.category = Json.str(source, "category", "rec");
            this.type = Json.str(source, "type", "news");
            this.published = published;
            this.source = source;
        }

        boolean isVideo() {
            return "video".equals(type) || "youtube_video".equals(type) || "funny".equals(type);
        }
    }

    private final Map<String, Object> root;
    private final Map<String, Object> languages;
    private final Map<String, Object> images;
    private final Map<String, Object> medias;
    private final Map<String, List<Article>> articlesByLang = new LinkedHashMap<String, List<Article>>();
    private final Map<String, Article> articlesById = new LinkedHashMap<String, Article>();

    private NewsData(Map<String, Object> root) {
        this.root = root;
        this.languages = Json.obj(root, "languages");
        this.images = Json.obj(root, "images");
        this.medias = Json.obj(root, "medias");
        long now = System.currentTimeMillis() / 1000;
        for (String lang : languages.keySet()) {
            List<Article> list = new ArrayList<Article>();
            for (Object o : Json.list(Json.obj(languages, lang), "articles")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> a = (Map<String, Object>) o;
                Article article = new Article(lang, a, now - Json.num(a, "age_minutes", 0) * 60);
                list.add(article);
                articlesById.put(article.id, article);
            }
            // newest first; equal times keep the id order so paging stays stable
            Collections.sort(list, new Comparator<Article>() {
                @Override
                public int compare(Article x, Article y) {
                    if (x.published != y.published) {
                        return x.published > y.published ? -1 : 1;
                    }
                    return x.id.compareTo(y.id);
                }
            });
            articlesByLang.put(lang, list);
        }
    }

    static NewsData load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Object parsed = Json.parse(text);
        if (!(parsed instanceof Map)) {
            throw new IOException(file + ": the data file must hold a JSON object");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> root = (Map<String, Object>) parsed;
        return new NewsData(root);
    }

    // ------------------------------------------------------------------------------- languages

    /**
     * The data language for a `lang` header: its own, else the one it shares, else the fallback.
     */
    String language(String code) {
        String c = code == null ? "" : code.trim().toLowerCase(Locale.US);
        if (languages.containsKey(c)) {
            return c;
        }
        String shared = Json.str(Json.obj(root, "shared_languages"), c, null);
        if (shared != null && languages.containsKey(shared)) {
            return shared;
        }
        return Json.str(root, "fallback_language", "en");
    }

    int pageSize() {
        return (int) Json.num(root, "page_size", 6);
    }

    // -------------------------------------------------------------------------------- channels

    List<Object> channels(String lang) {
        return Json.list(Json.obj(languages, lang), "channels");
    }

    List<Object> videoChannels(String lang) {
        return Json.list(Json.obj(languages, lang), "video_categories");
    }

    List<Object> interests(String lang) {
        return Json.list(Json.obj(languages, lang), "interests");
    }

    List<String> channelKeys(String lang) {
        List<String> keys = new ArrayList<String>();
        for (Object o : channels(lang)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ch = (Map<String, Object>) o;
            keys.add(Json.str(ch, "name", ""));
        }
        return keys;
    }

    boolean hasChannel(String lang, String key) {
        if (channelKeys(lang).contains(key)) {
            return true;
        }
        for (Object o : videoChannels(lang)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ch = (Map<String, Object>) o;
            if (key.equals(Json.str(ch, "name", ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The {name, title} objects of the given keys, in that order; unknown keys are left out.
     */
    List<Object> channelObjects(String lang, List<String> keys) {
        List<Object> out = new ArrayList<Object>();
        for (String key : keys) {
            for (Object o : channels(lang)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> ch = (Map<String, Object>) o;
                if (key.equals(Json.str(ch, "name", ""))) {
                    out.add(ch);
                }
            }
        }
        return out;
    }

    Map<String, Object> config(String key) {
        return Json.obj(root, key);
    }

    List<Object> configList(String key) {
        return Json.list(root, key);
    }

    boolean configFlag(String key) {
        return Json.bool(root, key, false);
    }

    // -------------------------------------------------------------------------------- articles

    /**
     * Newest first. "rec" holds every article of the language; other channels hold their own.
     */
    List<Article> channelArticles(String lang, String channel, boolean videosOnly) {
        List<Article> out = new ArrayList<Article>();
        List<Article> all = articlesByLang.get(lang);
        if (all == null) {
            return out;
        }
        for (Article a : all) {
            if (!"rec".equals(channel) && !channel.equals(a.category)) {
                continue;
            }
            if (videosOnly && !a.isVideo()) {
                continue;
            }
            out.add(a);
        }
        return out;
    }

    Article article(String id) {
        return articlesById.get(id);
    }

    /** Takes an article down: asked for by id, it is gone from then on. */
    void remove(String id) {
        articlesById.remove(id);
    }

    List<Article> topicMembers(Article topic) {
        List<Article> out = new ArrayList<Article>();
        for (Object id : Json.list(topic.source, "members")) {
            Article a = articlesById.get(String.valueOf(id));
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------ JSON shapes

    private static String utcTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    boolean hasImage(String name) {
        return images.containsKey(name);
    }

    Map<String, Object> imageSpec(String name) {
        return Json.obj(images, name);
    }

    /**
     * Image object (origin, sizes, thumb) for the named picture of the data file.
     */
    Map<String, Object> image(String base, String name) {
        Map<String, Object> spec = Json.obj(images, name);
        long w = Json.num(spec, "width", 640);
        long h = Json.num(spec, "height", 360);
        long tw = Math.max(80, w / 2);
        long th = Math.max(80, h / 2);
        String origin = base + "/img/" + name + ".png";
        String thumb = origin + "?w=" + tw + "&h=" + th;
        Map<String, Object> img = new LinkedHashMap<String, Object>();
        img.put("origin", origin);
        img.put("width", w);
        img.put("height", h);
        img.put("type", "png");
        img.put("desc", Json.str(spec, "desc", ""));
        img.put("thumb", thumb);
        img.put("thumb_width", tw);
        img.put("thumb_height", th);
        img.put("thumbnail", thumb);
        return img;
    }

    private List<Object> images(String base, Article a) {
        List<Object> out = new ArrayList<Object>();
        for (Object name : Json.list(a.source, "images")) {
            out.add(image(base, String.valueOf(name)));
        }
        return out;
    }

    Map<String, Object> media(String base, String mediaId) {
        Map<String, Object> spec = Json.obj(medias, mediaId);
        if (spec == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", mediaId);
        m.put("name", Json.str(spec, "name", mediaId));
        m.put("title", Json.str(spec, "name", mediaId));
        m.put("desc", Json.str(spec, "desc", ""));
        m.put("source", Json.str(spec, "name", mediaId));
        m.put("subscribed", false);
        m.put("is_partner", false);
        String avatar = Json.str(spec, "avatar", "");
        if (images.containsKey(avatar)) {
            Map<String, Object> av = new LinkedHashMap<String, Object>();
            av.put("origin", base + "/img/" + avatar + ".png?w=96&h=96");
            m.put("avatar", av);
        }
        return m;
    }

    String mediaName(String mediaId) {
        return Json.str(Json.obj(medias, mediaId), "name", "");
    }

    /**
     * The article object (A). With detail, "content" (HTML) and "related_images" are added; the
     * app caches an item that has "content" as its detail page.
     */
    Map<String, Object> articleJson(String base, Article a, boolean detail, int likeCount, boolean liked,
                                    int shareCount) {
        Map<String, Object> src = a.source;
        String shareUrl = base + "/share/" + a.id + "/";
        List<Object> topImages = images(base, a);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", a.id);
        json.put("type", a.type);
        json.put("title", Json.str(src, "title", ""));
        String mediaId = Json.str(src, "media", "");
        json.put("source", mediaName(mediaId));
        json.put("source_url", shareUrl);
        json.put("share_url", shareUrl);
        json.put("published_at", utcTime(a.published));
        json.put("timestamp", a.published);
        json.put("seq_id", a.published);
        json.put("category", a.category);
        json.put("comments_count", 0);
        json.put("like_count", likeCount);
        json.put("liked", liked);
        json.put("shared_count", shareCount);
        json.put("favored", false);
        json.put("top_images", topImages);
        json.put("bigger", Json.bool(src, "bigger", false));
        // The article page asks for its ads (the banner order's banner) unless the data says not.
        json.put("load_ad", Json.bool(src, "load_ad", true));
        Map<String, Object> media = media(base, mediaId);
        if (media != null) {
            json.put("media", media);
        }
        if ("video".equals(a.type) || "youtube_video".equals(a.type)) {
            String clip = base + "/media/" + Json.str(src, "video", "") + ".mp4";
            Map<String, Object> video = new LinkedHashMap<String, Object>();
            video.put("expiring_mp4", clip);
            video.put("mp4", clip);
            video.put("source", "local");
            video.put("expire_at", 0);
            json.put("video_source", video);
            json.put("duration", "00:04");
            json.put("has_video", true);
            if ("video".equals(a.type)) {
                json.put("video", clip);
            }
        }
        if ("funny".equals(a.type)) {
            Map<String, Object> video = new LinkedHashMap<String, Object>();
            video.put("gif", base + "/img/" + Json.str(src, "gif", "") + ".gif");
            video.put("expire_at", 0);
            json.put("video_source", video);
            // the row plays the GIF as a clip
            json.put("video", base + "/media/" + Json.str(src, "gif", "") + ".mp4");
        }
        if ("topic".equals(a.type)) {
            json.put("desc", Json.str(src, "desc", ""));
            json.put("block_images", topImages);
            json.put("images", topImages);
            // A topic card carries its text, which the topic page shows above its list.
            json.put("content", topicText(a));
        }
        if (detail) {
            if (!"topic".equals(a.type)) {
                json.put("content", contentHtml(base, a));
            }
            json.put("related_images", topImages);
            json.put("keywords", Json.list(src, "keywords"));
            // the article's clip (its address is what the app's player plays) and its cover
            String clip = Json.str(src, "clip", "");
            if (!clip.isEmpty()) {
                json.put("youtube_video_ids", Collections.singletonList(base + "/media/" + clip + ".mp4"));
                json.put("youtube_video_covers", Collections.singletonList(image(base, clip)));
            }
        }
        return json;
    }

    /**
     * Topic detail as the special page reads it (id, type, desc, title, block_images, images,
     * share_url, detail).
     */
    Map<String, Object> topicJson(String base, Article a) {
        List<Object> topImages = images(base, a);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", a.id);
        json.put("type", "topic");
        json.put("desc", Json.str(a.source, "desc", ""));
        json.put("title", Json.str(a.source, "title", ""));
        json.put("block_images", topImages);
        json.put("images", topImages);
        json.put("share_url", base + "/share/" + a.id + "/");
        json.put("detail", topicText(a));
        return json;
    }

    /**
     * A topic's text, plain (the special page shows it in a text view above the list).
     */
    String topicText(Article a) {
        StringBuilder text = new StringBuilder();
        for (Object p : Json.list(a.source, "body")) {
            text.append(text.length() > 0 ? "\n" : "").append(p);
        }
        return text.toString();
    }

    String contentHtml(String base, Article a) {
        StringBuilder sb = new StringBuilder();
        for (Object p : Json.list(a.source, "body")) {
            sb.append("<p>").append(escapeHtml(String.valueOf(p))).append("</p>");
        }
        if ("topic".equals(a.type)) {
            sb.append("<ul>");
            for (Article m : topicMembers(a)) {
                sb.append("<li>").append(escapeHtml(Json.str(m.source, "title", ""))).append("</li>");
            }
            sb.append("</ul>");
        }
        return sb.toString();
    }

    /**
     * A plain web page of the article, for its share and source links.
     */
    String sharePage(String base, Article a) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escapeHtml(Json.str(a.source, "title", ""))).append("</title></head><body><h1>")
                .append(escapeHtml(Json.str(a.source, "title", ""))).append("</h1><p>")
                .append(escapeHtml(mediaName(Json.str(a.source, "media", "")))).append(" &middot; ")
                .append(utcTime(a.published)).append(" UTC</p>");
        for (Object name : Json.list(a.source, "images")) {
            sb.append("<img src=\"").append(base).append("/img/").append(name).append(".png\" alt=\"\">");
        }
        sb.append(contentHtml(base, a)).append("</body></html>");
        return sb.toString();
    }

    // --------------------------------------------------------------- sources and search

    /** The media ids of the data file, in its order. */
    List<String> mediaIds() {
        return new ArrayList<String>(medias.keySet());
    }

    /** The media of an article ("" when it names none). */
    static String mediaOf(Article a) {
        return Json.str(a.source, "media", "");
    }

    /** Newest first: the language's articles of these media. */
    List<Article> mediaArticles(String lang, java.util.Collection<String> mediaIds) {
        List<Article> out = new ArrayList<Article>();
        List<Article> all = articlesByLang.get(lang);
        for (int i = 0; all != null && i < all.size(); i++) {
            if (mediaIds.contains(mediaOf(all.get(i)))) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** A media's newest article as its list rows show it: {published_at, title}. */
    Map<String, Object> lastPublished(Article a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("published_at", utcTime(a.published));
        m.put("title", Json.str(a.source, "title", ""));
        return m;
    }

    /** Newest first: the language's articles whose title or body holds every word of the query. */
    List<Article> search(String lang, String query) {
        List<Article> out = new ArrayList<Article>();
        List<Article> all = articlesByLang.get(lang);
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (int i = 0; all != null && i < all.size(); i++) {
            Article a = all.get(i);
            StringBuilder text = new StringBuilder(Json.str(a.source, "title", ""));
            for (Object p : Json.list(a.source, "body")) {
                text.append(' ').append(p);
            }
            String hay = text.toString().toLowerCase(Locale.ROOT);
            boolean matches = !query.trim().isEmpty();
            for (String w : words) {
                matches = matches && hay.contains(w);
            }
            if (matches) {
                out.add(a);
            }
        }
        return out;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
