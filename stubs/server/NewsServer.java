// Stand-in for the app's news server (the backend that cannot be had). Serves the API the app
// calls (/vN/...: registration and login, channels, feeds, article pages, related articles, config,
// record endpoints) from its data file, plus the images, video and share pages its answers point
// at, all on 127.0.0.1. Start it in-process with NewsServer.start(port) (0 picks a free port), or
// alone with: java -cp <classes> server.NewsServer <port> [data file]
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NewsServer {

    /** Where the data file is looked for when no path is given (relative to the working directory). */
    public static final String DEFAULT_DATA = "stubs/server/news.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final NewsData data;
    private final UserStore users = new UserStore();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicLong refreshCounter = new AtomicLong();
    private boolean verbose;

    private NewsServer(HttpServer http, ExecutorService executor, NewsData data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    /**
     * Starts on 127.0.0.1:port with the data file named by the system property "newsserver.data",
     * else stubs/server/news.json.
     */
    public static NewsServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("newsserver.data", DEFAULT_DATA)));
    }

    public static NewsServer start(int port, File dataFile) throws IOException {
        NewsData data = NewsData.load(dataFile);
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "news-server");
                t.setDaemon(true);
                return t;
            }
        });
        final NewsServer server = new NewsServer(http, executor, data);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** e.g. http://127.0.0.1:8080, the value for the app's developer url setting */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        NewsServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        server.verbose = true;
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------------------------- request

    /**
     * One request: its parts, and the user its token names.
     */
    private static final class Call {
        String method;
        String path;
        List<String> seg;
        Map<String, String> query;
        String base;
        String lang;
        String token;
        UserStore.User user;
        HttpExchange exchange;

        String param(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Call call = new Call();
        try {
            call.exchange = exchange;
            call.method = exchange.getRequestMethod().toUpperCase();
            call.path = exchange.getRequestURI().getRawPath();
            call.seg = segments(call.path);
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            Headers headers = exchange.getRequestHeaders();
            String host = headers.getFirst("Host");
            call.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            call.lang = data.language(headers.getFirst("lang"));
            String auth = headers.getFirst("Authorization");
            if (auth != null && auth.startsWith("HIN ")) {
                call.token = auth.substring(4).trim();
            }
            if (call.token != null && !call.token.isEmpty()) {
                call.user = users.byToken(call.token);
            }
            reply = route(call);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, 500, "server error: " + e);
        }
        if (verbose) {
            String q = exchange.getRequestURI().getRawQuery();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (q == null ? "" : "?" + q) + " -> " + reply.status);
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            out.set(h.getKey(), h.getValue());
        }
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            out.set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(decode(s));
            }
        }
        return out;
    }

    /**
     * The app does not encode query values, so a value that does not decode is kept as sent.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!out.containsKey(key)) {
                out.put(key, value);
            }
        }
        return out;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> body(Call call) {
        try {
            return Json.parseObject(readBody(call.exchange));
        } catch (IOException e) {
            return Json.parseObject("");
        }
    }

    /**
     * Whether the path segments match the pattern; "*" matches any one segment.
     */
    private static boolean match(Call call, String method, String pattern) {
        if (method != null && !method.equals(call.method)) {
            return false;
        }
        String[] parts = pattern.split("/");
        if (parts.length != call.seg.size()) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!"*".equals(parts[i]) && !parts[i].equals(call.seg.get(i))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------- answers

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object value) {
        return json(200, value);
    }

    private static Reply success() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", true);
        return ok(m);
    }

    private static Reply error(int status, int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("err_code", code);
        m.put("err_msg", message);
        return json(status, m);
    }

    private static Reply notFound() {
        return error(404, 404, "not found");
    }

    /** The app takes err_code 20002 as "this article is gone". */
    private static Reply articleGone() {
        return error(404, 20002, "article not found");
    }

    private static Reply forbidden() {
        return error(403, 403, "invalid or missing token");
    }

    // ----------------------------------------------------------------------------------- routes

    private Reply route(Call c) {
        String first = c.seg.isEmpty() ? "" : c.seg.get(0);
        if ("img".equals(first) || "media".equals(first) || "share".equals(first)) {
            return staticFile(c);
        }
        if (!first.matches("v[0-9]+")) {
            return notFound();
        }
        boolean register = match(c, "POST", "v7/users");
        // A token the server does not know (for example from before a restart) is refused
        // everywhere, so the app registers again.
        if (!register && c.token != null && !c.token.isEmpty() && c.user == null) {
            return forbidden();
        }
        if (register) {
            return register(c);
        }

        // channels
        if (match(c, "GET", "v10/categories/sorted")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("categories", data.channels(c.lang));
            m.put("video_categories", data.videoChannels(c.lang));
            return ok(m);
        }
        if (match(c, null, "v1/users/mine/categories/chosen")) {
            if (c.user == null) {
                return forbidden();
            }
            if ("GET".equals(c.method)) {
                return ok(data.channelObjects(c.lang, users.chosen(c.user, c.lang, data.channelKeys(c.lang))));
            }
            if ("POST".equals(c.method)) {
                return saveChosen(c);
            }
        }
        if (match(c, "POST", "v2/users/mine/interest")) {
            return saveInterest(c);
        }

        // feeds
        if (match(c, "GET", "v9/categories/related/articles/prev/*")) {
            return related(c, c.seg.get(5), false);
        }
        if (match(c, "GET", "v9/categories/related/videos/prev/*")) {
            return related(c, c.seg.get(5), true);
        }
        if (match(c, "GET", "v9/categories/*/articles/*") || match(c, "GET", "v9/categories/*/videos/*")) {
            String direction = c.seg.get(4);
            if ("next".equals(direction) || "prev".equals(direction)) {
                String channel = c.seg.get(2);
                // The local-city form sends both directions as categories/local/articles/next/?city=
                if ("local".equals(channel) && !c.param("city").isEmpty() && !c.param("read_tag").isEmpty()) {
                    direction = "prev";
                }
                return feed(c, channel, "videos".equals(c.seg.get(3)), "next".equals(direction),
                        "offline".equals(c.param("mode")));
            }
        }
        if (match(c, "GET", "v8/categories/*/articles/next")) {
            return feed(c, c.seg.get(2), false, true, true);
        }
        if (match(c, "GET", "v1/categories/*/articles/headline")) {
            return headline(c, c.seg.get(2));
        }

        // articles
        if (match(c, "GET", "v6/articles/*/*")) {
            NewsData.Article a = data.article(c.seg.get(3));
            if (a == null || !a.type.equals(c.seg.get(2))) {
                return articleGone();
            }
            return ok(articleJson(c, a, true));
        }
        if (match(c, "GET", "v1/articles/*")) {
            NewsData.Article a = data.article(c.seg.get(2));
            if (a == null) {
                return articleGone();
            }
            // mode=reonline only reports that the article was read
            return "reonline".equals(c.param("mode")) ? success() : ok(articleJson(c, a, true));
        }
        if (match(c, "GET", "v4/topics/*")) {
            return topic(c, c.seg.get(2));
        }
        if (match(c, null, "v2/articles/*/*/*")) {
            return articleAction(c, c.seg.get(3), c.seg.get(4));
        }
        if (match(c, "POST", "v1/articles/*/notifications")) {
            return data.article(c.seg.get(2)) == null ? articleGone() : success();
        }

        // config and records
        if (match(c, "GET", "v2/apps/auto_update")) {
            Map<String, Object> update = data.config("app_update");
            return ok(update != null ? update : new LinkedHashMap<String, Object>());
        }
        if (match(c, "POST", "v1/apps/auto_update") || match(c, "POST", "v1/apps/channel/referrer")
                || match(c, "GET", "v1/apps/user_settings")) {
            return success();
        }
        if (match(c, "GET", "v2/apps/efficientpush")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("efficient", new ArrayList<Object>());
            m.put("latency", new ArrayList<Object>());
            m.put("comment", new ArrayList<Object>());
            return ok(m);
        }
        if (match(c, "POST", "v1/users/mine/binding/*") || match(c, "DELETE", "*/users/mine/binding/all")) {
            return c.user == null ? forbidden() : success();
        }
        return notFound();
    }

    // ------------------------------------------------------------------------------- users

    /**
     * POST v7/users/: anonymous registration (source "android", source_uid = device id) and
     * login (source "facebook" or another, source_uid = that account). The same account gets
     * the same user and token again.
     */
    private Reply register(Call c) {
        Map<String, Object> info = Json.obj(body(c), "user_info");
        String source = Json.str(info, "source", "android");
        String account = Json.str(info, "source_uid", "");
        boolean anonymous = "android".equals(source);
        boolean[] created = new boolean[1];
        UserStore.User user = users.findOrCreate(source, account, created);
        if (!anonymous) {
            synchronized (users) {
                user.name = Json.str(info, "name", user.name);
                user.avatar = Json.str(info, "avatar", user.avatar);
                user.gender = (int) Json.num(info, "gender", user.gender);
            }
        }

        Map<String, Object> login = new LinkedHashMap<String, Object>();
        login.put("id", user.id);
        login.put("token", user.token);
        login.put("name", user.name);
        login.put("gender", user.gender);
        login.put("source", anonymous ? "device" : user.source);
        login.put("has_registered", !created[0]);
        Map<String, Object> avatar = new LinkedHashMap<String, Object>();
        avatar.put("origin", user.avatar);
        login.put("avatar", avatar);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("login_info", login);
        m.put("categories", data.channelObjects(c.lang, users.chosen(user, c.lang, data.channelKeys(c.lang))));
        m.put("show_interest", data.configFlag("show_interest"));
        m.put("interests", data.interests(c.lang));
        m.put("video_categories", data.videoChannels(c.lang));
        m.put("tabs", data.configList("tabs"));
        Map<String, Object> promotion = data.config("promotion");
        if (promotion != null) {
            m.put("promotion", promotion);
        }
        return ok(m);
    }

    /**
     * The app sends the keys without "rec" (always first here); unknown keys are dropped.
     */
    private Reply saveChosen(Call c) {
        List<String> keys = new ArrayList<String>();
        keys.add("rec");
        List<String> known = data.channelKeys(c.lang);
        for (Object o : Json.list(body(c), "categories")) {
            String key = String.valueOf(o).toLowerCase();
            if (known.contains(key) && !keys.contains(key)) {
                keys.add(key);
            }
        }
        users.saveChosen(c.user, c.lang, keys);
        return success();
    }

    /**
     * The interests picked become the user's first channels after "rec"; the others follow.
     */
    private Reply saveInterest(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        List<String> known = data.channelKeys(c.lang);
        List<String> keys = new ArrayList<String>();
        keys.add("rec");
        for (Object o : Json.list(body(c), "interest")) {
            if (o instanceof Map) {
                @SuppressWarnings("unchecked")
                String key = Json.str((Map<String, Object>) o, "category", "").toLowerCase();
                if (known.contains(key) && !keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        for (String key : users.chosen(c.user, c.lang, known)) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        users.saveChosen(c.user, c.lang, keys);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", true);
        m.put("categories", data.channelObjects(c.lang, keys));
        return ok(m);
    }

    // ------------------------------------------------------------------------------- feeds

    private Map<String, Object> articleJson(Call c, NewsData.Article a, boolean detail) {
        return data.articleJson(c.base, a, detail, users.likeCount(a.id), users.isLiked(c.user, a.id),
                users.shareCount(a.id));
    }

    /**
     * The feed object: articles plus the refresh_id and ext_params the app echoes back later.
     */
    private Map<String, Object> feedJson(Call c, String channel, List<NewsData.Article> page) {
        List<Object> articles = new ArrayList<Object>();
        for (NewsData.Article a : page) {
            articles.add(articleJson(c, a, false));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("articles", articles);
        m.put("refresh_id", "r" + Long.toString(System.currentTimeMillis(), 36) + "-"
                + refreshCounter.incrementAndGet());
        m.put("ext_params", "feed=" + channel);
        m.put("related_ad", false);
        return m;
    }

    private int pageSize(Call c) {
        try {
            int count = Integer.parseInt(c.param("count"));
            if (count > 0) {
                return count;
            }
        } catch (NumberFormatException e) {
            // no count: the data file's page size
        }
        return data.pageSize();
    }

    /**
     * next: the newest items this user has not been given yet (without a user, or offline, the
     * newest items). prev: the items older than the read_tag cursor, a seq_id or an article id.
     */
    private Reply feed(Call c, String channel, boolean videos, boolean next, boolean offline) {
        channel = channel.toLowerCase();
        if (!data.hasChannel(c.lang, channel)) {
            return error(404, 404, "unknown category " + channel);
        }
        List<NewsData.Article> items = data.channelArticles(c.lang, channel, videos);
        int size = pageSize(c);
        String feedKey = c.lang + "|" + channel + "|" + (videos ? "videos" : "articles");
        List<NewsData.Article> page;
        if (next) {
            if (c.user != null && !offline) {
                page = users.takeUndelivered(c.user, feedKey, items, size);
            } else {
                page = new ArrayList<NewsData.Article>(items.subList(0, Math.min(size, items.size())));
            }
        } else {
            long cursor = cursor(c.param("read_tag"));
            page = new ArrayList<NewsData.Article>();
            for (NewsData.Article a : items) {
                if (a.published < cursor && page.size() < size) {
                    page.add(a);
                }
            }
            if (c.user != null) {
                users.markDelivered(c.user, feedKey, page);
            }
        }
        return ok(feedJson(c, channel, page));
    }

    private long cursor(String readTag) {
        if (readTag.isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            return Long.parseLong(readTag);
        } catch (NumberFormatException e) {
            NewsData.Article a = data.article(readTag);
            return a != null ? a.published : Long.MAX_VALUE;
        }
    }

    private Reply headline(Call c, String channel) {
        channel = channel.toLowerCase();
        if (!data.hasChannel(c.lang, channel)) {
            return error(404, 404, "unknown category " + channel);
        }
        List<NewsData.Article> items = data.channelArticles(c.lang, channel, false);
        int n = data.pageSize();
        try {
            n = Integer.parseInt(c.param("top_n"));
        } catch (NumberFormatException e) {
            // the page size
        }
        return ok(feedJson(c, channel, items.subList(0, Math.max(0, Math.min(n, items.size())))));
    }

    /**
     * Newest articles of the article's own channel (all videos for videos), without the article.
     */
    private Reply related(Call c, String id, boolean videos) {
        NewsData.Article a = data.article(id);
        if (a == null) {
            return articleGone();
        }
        String channel = videos ? "rec" : a.category;
        List<NewsData.Article> page = new ArrayList<NewsData.Article>();
        for (NewsData.Article other : data.channelArticles(a.lang, channel, videos)) {
            if (!other.id.equals(a.id) && !other.id.equals(c.param("last_play_video_id"))
                    && page.size() < data.pageSize()) {
                page.add(other);
            }
        }
        return ok(feedJson(c, channel, page));
    }

    private Reply topic(Call c, String id) {
        NewsData.Article a = data.article(id);
        if (a == null || !"topic".equals(a.type)) {
            return articleGone();
        }
        Map<String, Object> m = feedJson(c, a.category, data.topicMembers(a));
        m.put("topic", data.topicJson(c.base, a));
        return ok(m);
    }

    /**
     * v2/articles/{type}/{id}/{likes|shares|download|report|staying}/: likes are kept per user,
     * shares are counted, the rest are only acknowledged.
     */
    private Reply articleAction(Call c, String id, String action) {
        NewsData.Article a = data.article(id);
        if (a == null) {
            return articleGone();
        }
        if ("likes".equals(action) && ("POST".equals(c.method) || "DELETE".equals(c.method))) {
            if (c.user == null) {
                return forbidden();
            }
            users.setLiked(c.user, a.id, "POST".equals(c.method));
            return success();
        }
        if (!"POST".equals(c.method)) {
            return notFound();
        }
        if ("shares".equals(action)) {
            users.addShare(a.id);
            return success();
        }
        if ("download".equals(action) || "report".equals(action) || "staying".equals(action)) {
            return success();
        }
        return notFound();
    }

    // ------------------------------------------------------------------------------- files

    private Reply staticFile(Call c) {
        if (!"GET".equals(c.method) && !"HEAD".equals(c.method)) {
            return notFound();
        }
        String first = c.seg.get(0);
        if ("share".equals(first) && c.seg.size() == 2) {
            NewsData.Article a = data.article(c.seg.get(1));
            if (a == null) {
                return notFound();
            }
            return new Reply(200, "text/html; charset=utf-8",
                    data.sharePage(c.base, a).getBytes(StandardCharsets.UTF_8));
        }
        if (c.seg.size() != 2) {
            return notFound();
        }
        String file = c.seg.get(1);
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "" : file.substring(dot + 1);
        if (!data.hasImage(name)) {
            return notFound();
        }
        Map<String, Object> spec = data.imageSpec(name);
        int[] rgb = MediaFiles.parseColor(Json.str(spec, "color", ""));
        int w = (int) Json.num(spec, "width", 640);
        int h = (int) Json.num(spec, "height", 360);
        if ("img".equals(first) && "png".equals(ext)) {
            // w and h pick a smaller copy (thumbnails, avatars), up to the picture's own size
            int tw = size(c.param("w"), w);
            int th = size(c.param("h"), h);
            String key = "png:" + name + ":" + tw + "x" + th;
            return file(c, "image/png", key, null, tw, th, rgb);
        }
        if ("img".equals(first) && "gif".equals(ext)) {
            int gw = Math.min(w, 240);
            int gh = Math.max(1, gw * h / w);
            return file(c, "image/gif", "gif:" + name, null, gw, gh, rgb);
        }
        if ("media".equals(first) && "mp4".equals(ext)) {
            return file(c, "video/mp4", "mp4:" + name, "mp4", 160, 96, rgb);
        }
        return notFound();
    }

    private static int size(String value, int max) {
        try {
            int v = Integer.parseInt(value);
            return v > 0 ? Math.min(v, max) : max;
        } catch (NumberFormatException e) {
            return max;
        }
    }

    /**
     * Made once per key and kept. Video answers honour a single "Range: bytes=a-b".
     */
    private Reply file(Call c, String type, String key, String video, int w, int h, int[] rgb) {
        byte[] bytes = files.get(key);
        if (bytes == null) {
            if ("image/png".equals(type)) {
                bytes = MediaFiles.png(w, h, rgb);
            } else if ("image/gif".equals(type)) {
                bytes = MediaFiles.gif(w, h, rgb);
            } else {
                bytes = MediaFiles.mp4(w, h, 4, rgb);
            }
            files.put(key, bytes);
        }
        if (video == null) {
            Reply r = new Reply(200, type, bytes);
            r.headers.put("Cache-Control", "max-age=86400");
            return r;
        }
        String range = c.exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).split("-", -1);
            try {
                long from;
                long to;
                if (ends[0].isEmpty()) {
                    from = Math.max(0, bytes.length - Long.parseLong(ends[1]));
                    to = bytes.length - 1;
                } else {
                    from = Long.parseLong(ends[0]);
                    to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(ends[1]), bytes.length - 1);
                }
                if (from > to || from >= bytes.length) {
                    Reply r = new Reply(416, type, new byte[0]);
                    r.headers.put("Content-Range", "bytes */" + bytes.length);
                    return r;
                }
                byte[] part = new byte[(int) (to - from + 1)];
                System.arraycopy(bytes, (int) from, part, 0, part.length);
                Reply r = new Reply(206, type, part);
                r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                r.headers.put("Accept-Ranges", "bytes");
                return r;
            } catch (NumberFormatException e) {
                // not a range this server reads: the whole file
            }
        }
        Reply r = new Reply(200, type, bytes);
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }
}
