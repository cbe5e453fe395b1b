// Stand-in for the app's news server: the comments on articles, held in memory. Users post text or
// audio comments and replies, like comments and delete their own; lists come newest first and page
// by the id of the last comment the app holds.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CommentStore {

    static final class Comment {
        final String id;
        final String articleId;
        final UserStore.User author;
        final String type;
        final String content;
        final String audioUrl;
        final int duration;
        final String format;
        final long created = System.currentTimeMillis();
        /** the top-level comment a reply belongs to; null for a top-level comment */
        Comment parent;
        /** the comment a reply answers (the parent itself or another reply of it) */
        Comment target;
        final List<Comment> replies = new ArrayList<Comment>();
        final Set<String> likedBy = new HashSet<String>();

        Comment(String id, String articleId, UserStore.User author, String type, String content,
                String audioUrl, int duration, String format) {
            this.id = id;
            this.articleId = articleId;
            this.author = author;
            this.type = type;
            this.content = content;
            this.audioUrl = audioUrl;
            this.duration = duration;
            this.format = format;
        }
    }

    /** replies shown inside a list row; the rest come with the comment's own page */
    private static final int REPLIES_IN_LIST = 3;

    private final Map<String, List<Comment>> byArticle = new HashMap<String, List<Comment>>();
    private final Map<String, Comment> byId = new HashMap<String, Comment>();
    private final Map<String, byte[]> audio = new HashMap<String, byte[]>();
    private int nextId = 1;

    synchronized Comment find(String id) {
        return byId.get(id);
    }

    /** Replies of other users to the user's comments, newest first (for the notification center). */
    synchronized List<Comment> repliesTo(UserStore.User user) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : byId.values()) {
            if (c.target != null && c.target.author == user && c.author != user) {
                out.add(c);
            }
        }
        java.util.Collections.sort(out, (x, y) -> Integer.parseInt(y.id.substring(1)) - Integer.parseInt(x.id.substring(1)));
        return out;
    }

    synchronized byte[] audio(String id) {
        return audio.get(id);
    }

    /**
     * A new top-level comment, or a reply when replyTo names a comment of this article. Audio
     * comments keep their file, served at base/comment-audio/id.format.
     */
    synchronized Comment add(String base, String articleId, UserStore.User author, Comment replyTo, String type,
                             String content, byte[] audioFile, int duration, String format) {
        String id = "c" + (nextId++);
        boolean isAudio = "audio".equals(type) && audioFile != null;
        String url = isAudio ? base + "/comment-audio/" + id + "." + (format.isEmpty() ? "aac" : format) : "";
        Comment c = new Comment(id, articleId, author, isAudio ? "audio" : "text", content.trim(), url, duration,
                format);
        if (isAudio) {
            audio.put(id, audioFile);
        }
        if (replyTo != null) {
            c.target = replyTo;
            c.parent = replyTo.parent != null ? replyTo.parent : replyTo;
            c.parent.replies.add(0, c);
        } else {
            List<Comment> list = byArticle.get(articleId);
            if (list == null) {
                list = new ArrayList<Comment>();
                byArticle.put(articleId, list);
            }
            list.add(0, c);
        }
        byId.put(id, c);
        return c;
    }

    synchronized void like(Comment c, UserStore.User user) {
        c.likedBy.add(user.id);
    }

    /**
     * Removes the comment (and a top-level one's replies).
     */
    synchronized void delete(Comment c) {
        if (c.parent != null) {
            c.parent.replies.remove(c);
        } else {
            List<Comment> list = byArticle.get(c.articleId);
            if (list != null) {
                list.remove(c);
            }
            for (Comment r : c.replies) {
                byId.remove(r.id);
            }
        }
        byId.remove(c.id);
        audio.remove(c.id);
    }

    /**
     * Top-level comments of the article after the one named by readTag (all when empty), audio
     * ones only when audioOnly; with the total count of the list.
     */
    synchronized Map<String, Object> list(String articleId, UserStore.User viewer, String readTag, int count,
                                          boolean audioOnly) {
        List<Comment> all = new ArrayList<Comment>();
        List<Comment> stored = byArticle.get(articleId);
        if (stored != null) {
            for (Comment c : stored) {
                if (!audioOnly || "audio".equals(c.type)) {
                    all.add(c);
                }
            }
        }
        List<Object> page = new ArrayList<Object>();
        for (Comment c : after(all, readTag, count)) {
            page.add(json(c, viewer, REPLIES_IN_LIST, ""));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("comments", page);
        m.put("total_count", all.size());
        return m;
    }

    /**
     * One comment with its replies after the one named by readTag (all when empty).
     */
    synchronized Map<String, Object> detail(Comment c, UserStore.User viewer, String readTag, int count) {
        Map<String, Object> m = json(c, viewer, 0, "");
        List<Object> replies = new ArrayList<Object>();
        for (Comment r : after(c.replies, readTag, count)) {
            replies.add(json(r, viewer, 0, c.id));
        }
        m.put("reply_comments", replies);
        return m;
    }

    synchronized Map<String, Object> json(Comment c, UserStore.User viewer) {
        return json(c, viewer, 0, "");
    }

    private static List<Comment> after(List<Comment> items, String readTag, int count) {
        int from = 0;
        if (!readTag.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.equals(readTag)) {
                    from = i + 1;
                }
            }
        }
        return new ArrayList<Comment>(items.subList(from, Math.min(items.size(), from + count)));
    }

    private Map<String, Object> json(Comment c, UserStore.User viewer, int replies, String parentId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("type", c.type);
        m.put("content", c.content);
        if ("audio".equals(c.type)) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("url", c.audioUrl);
            a.put("duration", c.duration);
            a.put("format", c.format);
            m.put("audio", a);
        }
        m.put("user", user(c.author));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        m.put("create_at", f.format(new Date(c.created)));
        m.put("liked", viewer != null && c.likedBy.contains(viewer.id));
        m.put("like_count", c.likedBy.size());
        m.put("parent_comment_id", c.parent != null ? c.parent.id : parentId);
        m.put("reply_comments_count", c.replies.size());
        if (replies > 0 && !c.replies.isEmpty()) {
            List<Object> list = new ArrayList<Object>();
            for (Comment r : c.replies.subList(0, Math.min(replies, c.replies.size()))) {
                list.add(json(r, viewer, 0, c.id));
            }
            m.put("reply_comments", list);
        }
        if (c.target != null && c.target != c.parent) {
            m.put("replied_user_info", user(c.target.author));
            m.put("reply_comment_id", c.target.id);
        }
        return m;
    }

    private static Map<String, Object> user(UserStore.User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.id);
        m.put("name", u.name);
        Map<String, Object> avatar = new LinkedHashMap<String, Object>();
        avatar.put("origin", u.avatar);
        m.put("avatar", avatar);
        return m;
    }
}
