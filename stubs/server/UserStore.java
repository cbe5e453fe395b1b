// Stand-in for the app's news server: its users, held in memory. Registration and login make (or
// find) a user with a token; the user's chosen channels, the feed items already delivered to it,
// its likes, and the share counts live here until the server stops.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserStore {

    static final class User {
        final String id;
        final String token;
        final String source;
        String name = "";
        String avatar = "";
        int gender;
        /** for a signed-in user: the anonymous user of the install it signed in on, if known */
        User device;
        /** language -> chosen channel keys, rec first */
        final Map<String, List<String>> chosen = new HashMap<String, List<String>>();
        /** language|channel|mode -> ids already delivered by "next" */
        final Map<String, Set<String>> delivered = new HashMap<String, Set<String>>();
        final Set<String> liked = new HashSet<String>();

        User(String id, String token, String source) {
            this.id = id;
            this.token = token;
            this.source = source;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byToken = new HashMap<String, User>();
    private final Map<String, User> byAccount = new HashMap<String, User>();
    private final Map<String, Integer> likeCounts = new HashMap<String, Integer>();
    private final Map<String, Integer> shareCounts = new HashMap<String, Integer>();
    private int nextId = 1;

    /**
     * The user of this source and account, made on first sight. An empty account always makes a
     * new user. created[0] tells whether it was made now.
     */
    synchronized User findOrCreate(String source, String account, boolean[] created) {
        String key = source + ":" + account;
        User user = account.isEmpty() ? null : byAccount.get(key);
        created[0] = user == null;
        if (user == null) {
            user = new User("u" + (nextId++), newToken(), source);
            byToken.put(user.token, user);
            if (!account.isEmpty()) {
                byAccount.put(key, user);
            }
        }
        return user;
    }

    synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    synchronized User byId(String id) {
        for (User user : byToken.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The user's channels for the language; all channels of the language until the user saves a
     * choice.
     */
    synchronized List<String> chosen(User user, String lang, List<String> defaults) {
        List<String> keys = user.chosen.get(lang);
        return new ArrayList<String>(keys != null ? keys : defaults);
    }

    synchronized void saveChosen(User user, String lang, List<String> keys) {
        user.chosen.put(lang, new ArrayList<String>(keys));
    }

    /**
     * The first size items of the feed that "next" has not given this user yet, marked as given.
     * Once every item has been given, the feed starts over from its newest item.
     */
    synchronized List<NewsData.Article> takeUndelivered(User user, String feedKey, List<NewsData.Article> items,
                                                        int size) {
        Set<String> ids = user.delivered.get(feedKey);
        if (ids == null) {
            ids = new HashSet<String>();
            user.delivered.put(feedKey, ids);
        }
        List<NewsData.Article> page = new ArrayList<NewsData.Article>();
        for (NewsData.Article a : items) {
            if (page.size() < size && !ids.contains(a.id)) {
                page.add(a);
            }
        }
        if (page.isEmpty() && !items.isEmpty()) {
            ids.clear();
            page.addAll(items.subList(0, Math.min(size, items.size())));
        }
        for (NewsData.Article a : page) {
            ids.add(a.id);
        }
        return page;
    }

    /**
     * Older pages count as given too, so a later "next" does not repeat them.
     */
    synchronized void markDelivered(User user, String feedKey, List<NewsData.Article> page) {
        Set<String> ids = user.delivered.get(feedKey);
        if (ids == null) {
            ids = new HashSet<String>();
            user.delivered.put(feedKey, ids);
        }
        for (NewsData.Article a : page) {
            ids.add(a.id);
        }
    }

    synchronized void setLiked(User user, String articleId, boolean like) {
        boolean changed = like ? user.liked.add(articleId) : user.liked.remove(articleId);
        if (changed) {
            likeCounts.put(articleId, likeCount(articleId) + (like ? 1 : -1));
        }
    }

    synchronized boolean isLiked(User user, String articleId) {
        return user != null && user.liked.contains(articleId);
    }

    synchronized int likeCount(String articleId) {
        Integer n = likeCounts.get(articleId);
        return n == null ? 0 : n;
    }

    synchronized void addShare(String articleId) {
        shareCounts.put(articleId, shareCount(articleId) + 1);
    }

    synchronized int shareCount(String articleId) {
        Integer n = shareCounts.get(articleId);
        return n == null ? 0 : n;
    }

    // ------------------------------------------------------------------ sources and saved

    /** user id -> followed media ids, in the order followed */
    private final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
    /** media id -> number of followers */
    private final Map<String, Integer> followers = new HashMap<String, Integer>();
    /** user id -> favorite ids (newest last) and the article of each */
    private final Map<String, java.util.LinkedHashMap<String, String>> favorites =
            new HashMap<String, java.util.LinkedHashMap<String, String>>();
    private int nextFavorite = 1;

    synchronized List<String> following(User user) {
        Set<String> ids = user == null ? null : following.get(user.id);
        return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
    }

    synchronized boolean isFollowing(User user, String mediaId) {
        return following(user).contains(mediaId);
    }

    synchronized void setFollowing(User user, String mediaId, boolean follow) {
        Set<String> ids = following.get(user.id);
        if (ids == null) {
            ids = new java.util.LinkedHashSet<String>();
            following.put(user.id, ids);
        }
        boolean changed = follow ? ids.add(mediaId) : ids.remove(mediaId);
        if (changed) {
            followers.put(mediaId, followerCount(mediaId) + (follow ? 1 : -1));
        }
    }

    synchronized int followerCount(String mediaId) {
        Integer n = followers.get(mediaId);
        return n == null ? 0 : n;
    }

    /** Favorite id -> article id, newest first. */
    synchronized java.util.LinkedHashMap<String, String> favorites(User user) {
        java.util.LinkedHashMap<String, String> saved = user == null ? null : favorites.get(user.id);
        java.util.LinkedHashMap<String, String> out = new java.util.LinkedHashMap<String, String>();
        if (saved != null) {
            List<String> ids = new ArrayList<String>(saved.keySet());
            for (int i = ids.size() - 1; i >= 0; i--) {
                out.put(ids.get(i), saved.get(ids.get(i)));
            }
        }
        return out;
    }

    synchronized boolean isFavorite(User user, String articleId) {
        return favorites(user).containsValue(articleId);
    }

    /** Saving an article already saved keeps its first favorite id. */
    synchronized void setFavorite(User user, String articleId, boolean save) {
        java.util.LinkedHashMap<String, String> saved = favorites.get(user.id);
        if (saved == null) {
            saved = new java.util.LinkedHashMap<String, String>();
            favorites.put(user.id, saved);
        }
        if (save && !saved.containsValue(articleId)) {
            saved.put("f" + (nextFavorite++), articleId);
        }
        if (!save) {
            saved.values().remove(articleId);
        }
    }
}
