// Stand-in for the push side of the app's news server: the push tokens each user bound, the pull
// pushes (efficient and latency) handed out from the newest articles, multi-article ("fat") pushes,
// each user's history of the articles pushed to them, and the notification center (replies to the
// user's comments).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PushStore {

    /** How an article looks in an answer (the server's article JSON). */
    interface ArticleJson {
        Map<String, Object> of(NewsData.Article a);
    }

    /** One article pushed to a user. */
    static final class Pushed {
        final String id;
        final String type;
        final long at;
        final NewsData.Article article;

        Pushed(String id, String type, long at, NewsData.Article article) {
            this.id = id;
            this.type = type;
            this.at = at;
            this.article = article;
        }
    }

    private final NewsData data;
    /** user id -> binding type (gcm, xiaomi...) -> push token */
    private final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();
    /** user id -> pushes, oldest first */
    private final Map<String, List<Pushed>> pushed = new HashMap<String, List<Pushed>>();
    private long nextEntry = 1;
    /** user id -> ids of the notifications the user opened */
    private final Map<String, Set<String>> read = new HashMap<String, Set<String>>();

    PushStore(NewsData data) {
        this.data = data;
    }

    // --------------------------------------------------------------------------------- tokens

    synchronized void bind(UserStore.User user, String type, String token) {
        Map<String, String> m = bindings.get(user.id);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            bindings.put(user.id, m);
        }
        m.put(type, token);
    }

    synchronized void unbindAll(UserStore.User user) {
        bindings.remove(user.id);
    }

    /** binding type -> token of the user with this token (empty when none are bound). */
    synchronized Map<String, String> bindings(UserStore.User user) {
        Map<String, String> m = user == null ? null : bindings.get(user.id);
        return m == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(m);
    }

    // ---------------------------------------------------------------------------------- pushes

    /** A push's id is the publish time (seconds) of its article. */
    static String pushId(NewsData.Article a) {
        return String.valueOf(a.published);
    }

    private static long tag(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean pushable(NewsData.Article a) {
        return !"topic".equals(a.type);
    }

    private synchronized boolean wasPushed(UserStore.User user, NewsData.Article a) {
        List<Pushed> list = user == null ? null : pushed.get(user.id);
        if (list != null) {
            for (Pushed p : list) {
                if (p.article == a) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void record(UserStore.User user, NewsData.Article a) {
        if (user == null || wasPushed(user, a)) {
            return;
        }
        List<Pushed> list = pushed.get(user.id);
        if (list == null) {
            list = new ArrayList<Pushed>();
            pushed.put(user.id, list);
        }
        list.add(new Pushed(String.valueOf(nextEntry++), "article", System.currentTimeMillis() / 1000, a));
    }

    /** The push item P of one article: its fields as strings, with the article in "news". */
    private Map<String, Object> pushItem(String lang, NewsData.Article a, ArticleJson json) {
        Map<String, Object> article = json.of(a);
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("push_id", pushId(a));
        p.put("title", article.get("title"));
        p.put("img_url", firstImage(article));
        p.put("type", "article");
        p.put("language", lang);
        List<Object> news = new ArrayList<Object>();
        news.add(article);
        p.put("news", news);
        return p;
    }

    private static String firstImage(Map<String, Object> article) {
        Object images = article.get("top_images");
        if (images instanceof List && !((List<?>) images).isEmpty() && ((List<?>) images).get(0) instanceof Map) {
            Object thumb = ((Map<?, ?>) ((List<?>) images).get(0)).get("thumb");
            return thumb == null ? "" : String.valueOf(thumb);
        }
        return "";
    }

    /**
     * A pull: "efficient" is the newest article newer than the efficient tag, "latency" the newest
     * other one newer than the latency tag; neither was pushed to this user before.
     */
    Map<String, Object> pull(UserStore.User user, String lang, String efficientTag, String latencyTag,
                             ArticleJson json) {
        NewsData.Article efficient = null;
        NewsData.Article latency = null;
        for (NewsData.Article a : data.channelArticles(lang, "rec", false)) {
            if (!pushable(a) || wasPushed(user, a)) {
                continue;
            }
            if (efficient == null && a.published > tag(efficientTag)) {
                efficient = a;
            } else if (latency == null && a != efficient && a.published > tag(latencyTag)) {
                latency = a;
            }
        }
        List<Object> e = new ArrayList<Object>();
        List<Object> l = new ArrayList<Object>();
        if (efficient != null) {
            e.add(pushItem(lang, efficient, json));
            record(user, efficient);
        }
        if (latency != null) {
            l.add(pushItem(lang, latency, json));
            record(user, latency);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("efficient", e);
        m.put("latency", l);
        // no comment pushes: this server keeps no comments
        m.put("comment", new ArrayList<Object>());
        return m;
    }

    /**
     * A multi-article push: the push's article first, then the newest others of its channel (up
     * to three in all). Null when no article has this push id.
     */
    Map<String, Object> fatPush(UserStore.User user, String lang, String pushId, ArticleJson json) {
        NewsData.Article lead = null;
        for (NewsData.Article a : data.channelArticles(lang, "rec", false)) {
            if (pushable(a) && pushId(a).equals(pushId)) {
                lead = a;
            }
        }
        if (lead == null) {
            return null;
        }
        List<Object> news = new ArrayList<Object>();
        news.add(json.of(lead));
        for (NewsData.Article a : data.channelArticles(lang, lead.category, false)) {
            if (news.size() < 3 && a != lead && pushable(a)) {
                news.add(json.of(a));
            }
        }
        record(user, lead);
        Map<String, Object> first = json.of(lead);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("news", news);
        m.put("img_url", firstImage(first));
        m.put("title", first.get("title"));
        return m;
    }

    // --------------------------------------------------------------------------- notifications

    /**
     * The notification center: replies of others to the user's comments, newest first, each with
     * its article; after the one created at readTag (create_at text), count at most; unread ones
     * only when unreadOnly. status 1 marks one the user has opened.
     */
    synchronized List<Object> notifications(UserStore.User user, CommentStore comments, boolean unreadOnly,
                                            String readTag, int count, ArticleJson json) {
        List<Object> out = new ArrayList<Object>();
        Set<String> opened = read.get(user.id);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        for (CommentStore.Comment reply : comments.repliesTo(user)) {
            boolean isRead = opened != null && opened.contains(reply.id);
            String at = f.format(new java.util.Date(reply.created));
            NewsData.Article article = data.article(reply.articleId);
            if (out.size() >= count || article == null || unreadOnly && isRead
                    || readTag != null && !readTag.isEmpty() && at.compareTo(readTag) >= 0) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", reply.id);
            m.put("create_at", at);
            m.put("event_type", 1);
            m.put("status", isRead ? 1 : 0);
            m.put("article", json.of(article));
            m.put("event_item", comments.json(reply, user));
            out.add(m);
        }
        return out;
    }

    synchronized void markRead(UserStore.User user, String id) {
        Set<String> opened = read.get(user.id);
        if (opened == null) {
            opened = new HashSet<String>();
            read.put(user.id, opened);
        }
        opened.add(id);
    }

    synchronized int unreadCount(UserStore.User user, CommentStore comments) {
        return notifications(user, comments, true, "", Integer.MAX_VALUE, a -> null).size();
    }

    /** The user's push history, newest first, count entries after the entry readTag. */
    synchronized List<Object> history(UserStore.User user, String readTag, int count, ArticleJson json) {
        List<Object> out = new ArrayList<Object>();
        List<Pushed> list = pushed.get(user.id);
        if (list == null) {
            return out;
        }
        boolean started = readTag == null || readTag.isEmpty();
        for (int i = list.size() - 1; i >= 0 && out.size() < count; i--) {
            Pushed p = list.get(i);
            if (!started) {
                started = p.id.equals(readTag);
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", p.id);
            m.put("type", p.type);
            m.put("create_at", String.valueOf(p.at));
            m.put("article", json.of(p.article));
            out.add(m);
        }
        return out;
    }
}
