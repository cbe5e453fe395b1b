// Stand-in for the app's news server (the backend that cannot be had). Serves the API the app
// calls (/vN/...: registration and login, channels, feeds, article pages, related articles, search,
// media sources and follows, favorites, config,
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
    private final CommentStore comments = new CommentStore();
    private final Rewards rewards = new Rewards();
    private final Inbox inbox = new Inbox();
    private final PushStore pushes;
    private final Places places;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicLong refreshCounter = new AtomicLong();
    /** Videos users uploaded, by file name ("upload-1.mp4"), served back under /media/. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    // update / logs: the release on offer (the data file's "app_update" until one is published)
    // and the event batches the log host was sent
    private volatile Map<String, Object> release;
    private final List<Map<String, Object>> logs = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
    // stats: "<report> <article id>" of each reading and push-receipt report taken
    private final List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<String>();
    // users: the query parameters and user_info of each registration or login, in order
    private final List<Map<String, Object>> registrations = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
    private boolean verbose;

    private NewsServer(HttpServer http, ExecutorService executor, NewsData data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
        this.pushes = new PushStore(data);
        this.places = new Places(data);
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

    /** The push tokens bound by the user with this token: binding type -> push token. */
    public Map<String, String> pushTokens(String userToken) {
        return pushes.bindings(users.byToken(userToken));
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
        if (match(c, "GET", "media/*") && uploads.containsKey(c.seg.get(1))) {
            return new Reply(200, "video/mp4", uploads.get(c.seg.get(1)));
        }
        if ("img".equals(first) || "media".equals(first) || "share".equals(first)) {
            return staticFile(c);
        }
        if ("comment-audio".equals(first) || "uploads".equals(first)) {
            return sentFile(c);
        }
        if ("apk".equals(first)) {
            return apk(c); // update
        }
        if (match(c, "GET", "maps/api/geocode/json")) {
            return ok(places.geocode(c.param("address"))); // the map service's geocoding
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

        // comments, reading rewards, cash-out, feedback and cooperation (Me tab and comments)
        if (match(c, "GET", "v5/articles/*/*/comments") || match(c, "GET", "v5/articles/*/*/comments/*")) {
            return readComments(c);
        }
        if (match(c, "POST", "v5/articles/*/*/comments") || match(c, "POST", "v5/articles/*/*/comments/*")) {
            return postComment(c);
        }
        if (match(c, "POST", "v3/articles/*/*/comments/*/likes") || match(c, "DELETE", "v4/articles/*/*/comments/*")) {
            return commentAction(c);
        }
        if (match(c, "POST", "v2/articles/*/*/promotion")) {
            return readReward(c);
        }
        if (match(c, "POST", "v1/users/mine/promotion/withdraw")) {
            return withdraw(c);
        }
        if (match(c, "POST", "v2/apps/feedback") || match(c, "POST", "v1/apps/media_cooperation")
                || match(c, "POST", "v1/apps/media_feedback")) {
            return message(c);
        }
        if (match(c, "POST", "v1/users/upload")) {
            return upload(c);
        }
        if (match(c, "GET", "v1/apps/media_statement")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("statement", Json.str(data.config("cooperation"), "statement", ""));
            return ok(m);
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

        // feed and channels: cities, weather, elections
        if (match(c, "GET", "v4/categories/cities")) {
            return ok(places.cityGroups());
        }
        if (match(c, "GET", "v1/apps/ip2city")) {
            return ok(places.cityOfAddress(c.exchange.getRemoteAddress().getAddress().getHostAddress()));
        }
        if (match(c, "POST", "v1/users/mine/origin_city")) {
            return c.user == null ? forbidden() : ok(places.cityOfAddress(body(c)));
        }
        if (match(c, "POST", "v2/users/mine/city")) {
            if (c.user == null) {
                return forbidden();
            }
            if (!places.setCity(c.user, Json.str(body(c), "name", ""))) {
                return error(404, 404, "unknown city");
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("cates", places.withCity(data.channelObjects(c.lang,
                    users.chosen(c.user, c.lang, data.channelKeys(c.lang))), places.cityOf(c.user)));
            return ok(m);
        }
        if (match(c, "GET", "v1/categories/local/weather")) {
            return ok(places.weather(c.param("city_id"), c.user));
        }
        if (match(c, "GET", "v1/apps/up_election")) {
            return ok(places.poll(c.base));
        }
        if (match(c, "POST", "v1/apps/up_election")) {
            if (c.user == null) {
                return forbidden();
            }
            return places.vote(c.user, Json.str(body(c), "party", "")) ? success() : error(400, 400, "unknown party");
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
        // video: a user's upload (multipart: "title" and the video in "file")
        if (match(c, "POST", "v1/file/upload")) {
            return videoUpload(c);
        }
        // video: the short-video tab pages through the videos of every channel
        if (match(c, "GET", "v9/categories/*/shortvideos/next") || match(c, "GET", "v9/categories/*/shortvideos/prev")) {
            return shortVideos(c, "next".equals(c.seg.get(4)));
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
        // article detail and images
        if (match(c, "GET", "v4/articles/galary/*/similar_articles")) {
            return similarGalleries(c, c.seg.get(3));
        }
        if (match(c, null, "v2/articles/*/*/*")) {
            return articleAction(c, c.seg.get(3), c.seg.get(4));
        }
        if (match(c, "POST", "v1/articles/*/notifications")) {
            if (data.article(c.seg.get(2)) != null) {
                reports.add("notifications " + c.seg.get(2)); // stats
            }
            return data.article(c.seg.get(2)) == null ? articleGone() : success();
        }

        // search, sources, subscriptions, favorites
        if (match(c, "GET", "v3/thesaurus/words")) {
            return searchNews(c);
        }
        if (match(c, "GET", "v2/medias/search")) {
            return ok(mediaList(c, searchMedias(c.param("name"))));
        }
        if (match(c, "GET", "v2/medias")) {
            return browseMedias(c);
        }
        if (match(c, "GET", "v3/medias/recommend")) {
            return recommendMedias(c);
        }
        if (match(c, "GET", "v3/medias/subscribed")) {
            return subscribedMedias(c);
        }
        if (match(c, "POST", "v2/medias/subscribing") || match(c, "POST", "v2/medias/unsubscribing")) {
            return follow(c, "subscribing".equals(c.seg.get(2)));
        }
        if (match(c, "GET", "v4/medias/*/articles")) {
            return mediaArticles(c, c.seg.get(2));
        }
        if (match(c, "GET", "v9/categories/rec/subscribe/*")) {
            return followFeed(c, "next".equals(c.seg.get(4)));
        }
        if (match(c, null, "v4/users/mine/favorites")) {
            return favorites(c);
        }

        // config and records
        if (match(c, "GET", "v1/apps/config")) {
            return ok(remoteConfig(c)); // remote config: a part per store
        }
        // update and logs
        if (match(c, "GET", "v2/apps/auto_update")) {
            return ok(releaseJson(c));
        }
        if (match(c, "POST", "v1/logs/*")) {
            return saveLogs(c);
        }
        if (match(c, "POST", "v1/apps/auto_update") || match(c, "GET", "v1/apps/user_settings")) {
            return success();
        }
        // push
        PushStore.ArticleJson asJson = a -> articleJson(c, a, false);
        if (match(c, "GET", "v2/apps/efficientpush")) {
            return ok(pushes.pull(c.user, c.lang, c.param("efficient_read_tag"), c.param("latency_read_tag"), asJson));
        }
        if (match(c, "GET", "v1/apps/fatpush")) {
            Map<String, Object> fat = pushes.fatPush(c.user, c.lang, c.param("push_id"), asJson);
            return fat == null ? notFound() : ok(fat);
        }
        if (match(c, "POST", "v1/apps/fatpushconfirm")) {
            return success();
        }
        if (match(c, "GET", "v3/users/*/pushed")) {
            if (c.user == null || !c.user.id.equals(c.seg.get(2))) {
                return forbidden();
            }
            return ok(pushes.history(c.user, c.param("read_tag"), pageSize(c), asJson));
        }
        if (match(c, "GET", "v3/users/mine/notifications") || match(c, "GET", "v3/users/mine/notifications/unread")) {
            if (c.user == null) {
                return forbidden();
            }
            return ok(pushes.notifications(c.user, comments, c.seg.size() == 5, c.param("read_tag"), pageSize(c), asJson));
        }
        if (match(c, "GET", "v1/users/mine/notifications/*") || match(c, "GET", "v2/users/mine/notifications/count")) {
            if (c.user == null) {
                return forbidden();
            }
            if ("count".equals(c.seg.get(4))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("count", pushes.unreadCount(c.user, comments));
                return ok(m);
            }
            pushes.markRead(c.user, c.seg.get(4));
            return success();
        }
        if (match(c, "POST", "v1/users/mine/binding/*") || match(c, "DELETE", "*/users/mine/binding/all")) {
            if (c.user == null) {
                return forbidden();
            }
            if ("DELETE".equals(c.method)) {
                pushes.unbindAll(c.user);
            } else {
                pushes.bind(c.user, c.seg.get(4), Json.str(Json.obj(body(c), "user_info"), "id", ""));
            }
            return success();
        }
        return notFound();
    }

    // ------------------------------------------------------------------------- update and logs

    /**
     * Offers a new release of the app from now on; its apk is served at /apk/belvalin-VERSION.apk.
     */
    public void publishUpdate(String version, int vcode, String desc) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("version", version);
        m.put("vcode", vcode);
        m.put("desc", desc);
        m.put("url", "/apk/belvalin-" + version + ".apk");
        m.put("apk_size", apkBytes(version, vcode).length);
        m.put("direct", true);
        m.put("package", "com.belvalin");
        release = m;
    }

    /** Takes an article down, as its editors do: its page and actions answer it is gone from now on. */
    public void removeArticle(String id) {
        data.remove(id);
    }

    /** The event objects the log host has taken, in the order they came. */
    public List<Map<String, Object>> logs() {
        return new ArrayList<Map<String, Object>>(logs);
    }

    /** "staying|download|report|notifications <article id>" of each report taken, in order. */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** The query parameters and user_info fields of each registration or login, in the order they came. */
    public List<Map<String, Object>> registrations() {
        return new ArrayList<Map<String, Object>>(registrations);
    }

    private Map<String, Object> release() {
        Map<String, Object> r = release;
        return r != null ? r : data.config("app_update");
    }

    /** The remote config, a part per store, with the paths of its files (images) made absolute. */
    private Map<String, Object> remoteConfig(Call c) {
        Map<String, Object> parts = data.config("config");
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        for (String part : parts.keySet()) {
            Map<String, Object> values = new LinkedHashMap<String, Object>(Json.obj(parts, part));
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (value.getValue() instanceof String && ((String) value.getValue()).startsWith("/")) {
                    value.setValue(c.base + value.getValue());
                }
            }
            config.put(part, values);
        }
        return config;
    }

    /** The release on offer with its apk url made absolute; {} when there is none. */
    private Map<String, Object> releaseJson(Call c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Map<String, Object> r = release();
        if (r != null) {
            m.putAll(r);
        }
        String url = Json.str(m, "url", "");
        if (url.startsWith("/")) {
            m.put("url", c.base + url);
        }
        return m;
    }

    /** GET /apk/belvalin-VERSION.apk: the package of the release on offer. */
    private Reply apk(Call c) {
        Map<String, Object> r = release();
        String version = r == null ? "" : Json.str(r, "version", "");
        if (!"GET".equals(c.method) || version.isEmpty() || c.seg.size() != 2
                || !c.seg.get(1).equals("belvalin-" + version + ".apk")) {
            return notFound();
        }
        return new Reply(200, "application/vnd.android.package-archive",
                apkBytes(version, (int) Json.num(r, "vcode", 0)));
    }

    /** A zip (the apk form) naming the package and its version. */
    private static byte[] apkBytes(String version, int vcode) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf);
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/version.properties"));
            zip.write(("package=com.belvalin\nversionName=" + version + "\nversionCode=" + vcode + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST v1/logs/{hostType}/ {"data": [event...]}: every event is kept with its host type. */
    private Reply saveLogs(Call c) {
        List<Object> events = Json.list(body(c), "data");
        for (Object o : events) {
            if (o instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                e.put("host_type", c.seg.get(2));
                logs.add(e);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", true);
        m.put("count", events.size());
        return ok(m);
    }

    // ------------------------------------------------------------------------------- users

    /**
     * POST v7/users/: anonymous registration (source "android", source_uid = device id) and
     * login (source "facebook" or another, source_uid = that account, device_uid = the install's
     * anonymous user). The same account gets the same user and token again.
     */
    private Reply register(Call c) {
        Map<String, Object> info = Json.obj(body(c), "user_info");
        Map<String, Object> sent = new LinkedHashMap<String, Object>(c.query);
        if (info != null) {
            sent.putAll(info);
        }
        registrations.add(sent);
        String source = Json.str(info, "source", "android");
        String account = Json.str(info, "source_uid", "");
        boolean anonymous = "android".equals(source);
        boolean[] created = new boolean[1];
        UserStore.User user = users.findOrCreate(source, account, created);
        if (!anonymous) {
            synchronized (users) {
                user.device = users.byId(Json.str(info, "device_uid", ""));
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
        m.put("pu_balance", rewards.balance(user));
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
        return followedAndSaved(c, a, data.articleJson(c.base, a, detail, users.likeCount(a.id),
                users.isLiked(c.user, a.id), users.shareCount(a.id)));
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
        Map<String, Object> ad = data.config("feed_ad"); // ads: the slot the app fills with a native ad
        if (ad != null && !ad.isEmpty()) {
            m.put("ad", ad);
        }
        Map<String, Object> offer = releaseJson(c); // update: the release on offer, as a card
        if (offer.containsKey("version")) {
            Map<String, Object> card = new LinkedHashMap<String, Object>();
            card.put("id", "update-" + offer.get("version"));
            card.put("title", offer.get("desc"));
            Map<String, Object> update = new LinkedHashMap<String, Object>();
            update.put("app_info", offer);
            update.put("data", card);
            m.put("update", update);
        }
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
        // topics come in the feed's topics part, where the first of them stood among the articles
        List<Object> topics = new ArrayList<Object>();
        int loc = 0;
        for (int i = page.size() - 1; i >= 0; i--) {
            if ("topic".equals(page.get(i).type)) {
                topics.add(0, data.topicJson(c.base, page.remove(i)));
                loc = i;
            }
        }
        Map<String, Object> m = feedJson(c, channel, page);
        if (!topics.isEmpty()) {
            Map<String, Object> part = new LinkedHashMap<String, Object>();
            part.put("loc", loc);
            part.put("data", topics);
            m.put("topics", part);
        }
        Map<String, Object> banner = data.config("feed_banner"); // an image banner card in the older pages: its page opens in the app
        if (!next && !offline && channel.equals(Json.str(banner, "channel", ""))) {
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("pos", banner.get("pos"));
            info.put("activity_id", banner.get("activity_id"));
            info.put("url", c.base + Json.str(banner, "url", ""));
            info.put("show_image", data.image(c.base, Json.str(banner, "image", "")));
            m.put("image_banner_info", info);
        }
        return ok(m);
    }

    /**
     * Keeps the uploaded video and answers it as the video article the app adds to its list.
     */
    private Reply videoUpload(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        Multipart form;
        try {
            form = Multipart.read(c.exchange.getRequestHeaders().getFirst("Content-Type"), c.exchange.getRequestBody());
        } catch (IOException e) {
            return error(400, 400, "unreadable form");
        }
        String title = form.field("title");
        byte[] video = form.files.get("file");
        if (video == null || video.length == 0) {
            return error(400, 400, "no file");
        }
        String id = "upload-" + (uploads.size() + 1);
        uploads.put(id + ".mp4", video);
        String clip = c.base + "/media/" + id + ".mp4";
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> source = new LinkedHashMap<String, Object>();
        source.put("expiring_mp4", clip);
        source.put("mp4", clip);
        source.put("source", "local");
        source.put("expire_at", 0);
        Map<String, Object> article = new LinkedHashMap<String, Object>();
        article.put("id", id);
        article.put("type", "youtube_video");
        article.put("title", title);
        article.put("source", c.user.name);
        article.put("category", "video");
        article.put("timestamp", now);
        article.put("seq_id", now);
        article.put("video_source", source);
        article.put("video_size", (double) video.length);
        article.put("top_images", new ArrayList<Object>());
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("data", article);
        return ok(m);
    }

    /**
     * Short videos: the mp4 videos of every channel, newest first; next gives the ones this user
     * has not been given yet, prev the ones older than the read_tag cursor.
     */
    private Reply shortVideos(Call c, boolean next) {
        List<NewsData.Article> items = new ArrayList<NewsData.Article>();
        for (NewsData.Article a : data.channelArticles(c.lang, "rec", true)) {
            if ("video".equals(a.type)) {
                items.add(a);
            }
        }
        int size = pageSize(c);
        String feedKey = c.lang + "|shortvideos";
        List<NewsData.Article> page = new ArrayList<NewsData.Article>();
        if (next && c.user != null) {
            page = users.takeUndelivered(c.user, feedKey, items, size);
        } else if (next) {
            page.addAll(items.subList(0, Math.min(size, items.size())));
        } else {
            long cursor = cursor(c.param("read_tag"));
            for (NewsData.Article a : items) {
                if (a.published < cursor && page.size() < size) {
                    page.add(a);
                }
            }
            if (c.user != null) {
                users.markDelivered(c.user, feedKey, page);
            }
        }
        return ok(feedJson(c, "shortvideos", page));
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
        // quick read: a user is given the headlines it was not given yet (the newest again once all were)
        if (c.user != null) {
            return ok(feedJson(c, channel, users.takeUndelivered(c.user, c.lang + "|" + channel + "|headline", items, n)));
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
     * Other picture sets (articles with more than one image) of the article's language, newest
     * first, without the article.
     */
    private Reply similarGalleries(Call c, String id) {
        NewsData.Article a = data.article(id);
        if (a == null) {
            return articleGone();
        }
        List<NewsData.Article> page = new ArrayList<NewsData.Article>();
        for (NewsData.Article other : data.channelArticles(a.lang, "rec", false)) {
            if (!other.id.equals(a.id) && Json.list(other.source, "images").size() > 1
                    && page.size() < data.pageSize()) {
                page.add(other);
            }
        }
        return ok(feedJson(c, a.category, page));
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
            reports.add(action + " " + a.id); // stats
            return success();
        }
        return notFound();
    }

    // ------------------------------------------------------- search, sources and saved

    /** The user's flags on an article (saved) and its media as the media lists give it. */
    private Map<String, Object> followedAndSaved(Call c, NewsData.Article a, Map<String, Object> json) {
        json.put("favored", users.isFavorite(c.user, a.id));
        Map<String, Object> media = mediaJson(c, NewsData.mediaOf(a));
        if (media != null) {
            json.put("media", media);
        }
        return json;
    }

    /** Media object (3.3) with the user's follow state, its counts and its newest article. */
    private Map<String, Object> mediaJson(Call c, String mediaId) {
        Map<String, Object> m = data.media(c.base, mediaId);
        if (m == null) {
            return null;
        }
        List<NewsData.Article> articles = data.mediaArticles(c.lang, java.util.Collections.singleton(mediaId));
        m.put("subscribed", users.isFollowing(c.user, mediaId));
        m.put("article_count", articles.size());
        m.put("subscriber_count", users.followerCount(mediaId));
        if (!articles.isEmpty()) {
            m.put("last_published_article", data.lastPublished(articles.get(0)));
        }
        return m;
    }

    private List<Object> mediaList(Call c, List<String> mediaIds) {
        List<Object> out = new ArrayList<Object>();
        for (String id : mediaIds) {
            Map<String, Object> m = mediaJson(c, id);
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    /** Media whose name holds the query (any case). */
    private List<String> searchMedias(String query) {
        List<String> out = new ArrayList<String>();
        String q = query.trim().toLowerCase();
        for (String id : data.mediaIds()) {
            if (!q.isEmpty() && data.mediaName(id).toLowerCase().contains(q)) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * GET v3/thesaurus/words/?words=&oid=&size=&from=: the matching articles newest first,
     * without the article the search started from, size of them from the offset.
     */
    private Reply searchNews(Call c) {
        List<NewsData.Article> found = new ArrayList<NewsData.Article>();
        for (NewsData.Article a : data.search(c.lang, c.param("words"))) {
            if (!a.id.equals(c.param("oid"))) {
                found.add(a);
            }
        }
        int from = (int) Math.min(Math.max(0, number(c.param("from"), 0)), found.size());
        int size = (int) Math.max(0, number(c.param("size"), data.pageSize()));
        return ok(feedJson(c, "search", found.subList(from, Math.min(found.size(), from + size))));
    }

    private static long number(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** GET v2/medias/?count=&read_tag=: the media after the read_tag media id. */
    private Reply browseMedias(Call c) {
        List<String> ids = data.mediaIds();
        // an unknown cursor has nothing after it
        int from = c.param("read_tag").isEmpty() ? 0
                : (ids.contains(c.param("read_tag")) ? ids.indexOf(c.param("read_tag")) + 1 : ids.size());
        int size = pageSize(c);
        return ok(mediaList(c, ids.subList(from, Math.min(ids.size(), from + size))));
    }

    /** GET v3/medias/recommend/: the media the user does not follow, with articles in its language. */
    private Reply recommendMedias(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        List<String> ids = new ArrayList<String>();
        for (String id : data.mediaIds()) {
            if (!users.isFollowing(c.user, id)
                    && !data.mediaArticles(c.lang, java.util.Collections.singleton(id)).isEmpty()) {
                ids.add(id);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("medias", mediaList(c, ids));
        return ok(m);
    }

    /** GET v3/medias/subscribed/?count=&page=: the followed media, latest followed first. */
    private Reply subscribedMedias(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        List<String> ids = users.following(c.user);
        java.util.Collections.reverse(ids);
        int size = pageSize(c);
        int from = (int) Math.min(ids.size(), Math.max(0, (number(c.param("page"), 1) - 1) * size));
        int to = Math.min(ids.size(), from + size);
        Map<String, Object> pagination = new LinkedHashMap<String, Object>();
        pagination.put("has_next", to < ids.size());
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("pagination", pagination);
        m.put("data", mediaList(c, ids.subList(from, to)));
        return ok(m);
    }

    /** POST v2/medias/subscribing/ {"media_ids": [..]} and unsubscribing/ {"media_id": id}. */
    private Reply follow(Call c, boolean subscribe) {
        if (c.user == null) {
            return forbidden();
        }
        Map<String, Object> body = body(c);
        List<Object> ids = subscribe ? Json.list(body, "media_ids") : new ArrayList<Object>();
        if (!subscribe) {
            ids.add(Json.str(body, "media_id", ""));
        }
        for (Object id : ids) {
            if (data.media(c.base, String.valueOf(id)) == null) {
                return error(404, 404, "unknown media " + id);
            }
        }
        for (Object id : ids) {
            users.setFollowing(c.user, String.valueOf(id), subscribe);
        }
        return success();
    }

    /** GET v4/medias/{id}/articles/?count=&read_tag=: the media's articles older than read_tag. */
    private Reply mediaArticles(Call c, String mediaId) {
        if (data.media(c.base, mediaId) == null) {
            return error(404, 404, "unknown media " + mediaId);
        }
        List<NewsData.Article> page = new ArrayList<NewsData.Article>();
        long cursor = cursor(c.param("read_tag"));
        for (NewsData.Article a : data.mediaArticles(c.lang, java.util.Collections.singleton(mediaId))) {
            if (a.published < cursor && page.size() < pageSize(c)) {
                page.add(a);
            }
        }
        return ok(feedJson(c, "media", page));
    }

    /**
     * GET v9/categories/rec/subscribe/{next|prev}/: the articles of the followed media, as the
     * channel feeds page them, with the number of media followed.
     */
    private Reply followFeed(Call c, boolean next) {
        if (c.user == null) {
            return forbidden();
        }
        List<String> followed = users.following(c.user);
        List<NewsData.Article> items = data.mediaArticles(c.lang, followed);
        String feedKey = c.lang + "|subscribe|" + followed;
        List<NewsData.Article> page;
        if (next) {
            page = users.takeUndelivered(c.user, feedKey, items, data.pageSize());
        } else {
            long cursor = cursor(c.param("read_tag"));
            page = new ArrayList<NewsData.Article>();
            for (NewsData.Article a : items) {
                if (a.published < cursor && page.size() < data.pageSize()) {
                    page.add(a);
                }
            }
            users.markDelivered(c.user, feedKey, page);
        }
        Map<String, Object> m = feedJson(c, "subscribe", page);
        m.put("subscribe_count", followed.size());
        return ok(m);
    }

    /**
     * v4/users/mine/favorites/: GET lists the saved articles newest first (each with its fav_id,
     * read_tag = the last fav_id seen), POST {"article_id"} saves one, DELETE ?article_id= drops it.
     */
    private Reply favorites(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        if ("GET".equals(c.method)) {
            List<Object> out = new ArrayList<Object>();
            boolean after = c.param("read_tag").isEmpty();
            for (Map.Entry<String, String> f : users.favorites(c.user).entrySet()) {
                NewsData.Article a = data.article(f.getValue());
                if (after && a != null && out.size() < data.pageSize()) {
                    Map<String, Object> json = articleJson(c, a, false);
                    json.put("fav_id", f.getKey());
                    out.add(json);
                }
                after = after || f.getKey().equals(c.param("read_tag"));
            }
            return ok(out);
        }
        String id = "POST".equals(c.method) ? Json.str(body(c), "article_id", "") : c.param("article_id");
        if (!"POST".equals(c.method) && !"DELETE".equals(c.method)) {
            return notFound();
        }
        if (data.article(id) == null) {
            return articleGone();
        }
        users.setFavorite(c.user, id, "POST".equals(c.method));
        return success();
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

    // -------------------------------------------------------------- comments, rewards, messages

    /**
     * v5/articles/{type}/{id}/comments/: the article's comments (type=audio: audio ones only);
     * .../comments/{cid}/: one comment with its replies. read_tag pages after that comment id.
     */
    private Reply readComments(Call c) {
        if (data.article(c.seg.get(3)) == null) {
            return articleGone();
        }
        int count = pageSize(c);
        if (c.seg.size() == 5) {
            return ok(comments.list(c.seg.get(3), c.user, c.param("read_tag"), count, "audio".equals(c.param("type"))));
        }
        CommentStore.Comment comment = comments.find(c.seg.get(5));
        if (comment == null || !comment.articleId.equals(c.seg.get(3))) {
            return error(404, 404, "comment not found");
        }
        return ok(comments.detail(comment, c.user, c.param("read_tag"), count));
    }

    /**
     * A multipart post: text (content) or audio (file, format, duration); to .../comments/{cid}/
     * or with reply_comment_id it answers that comment.
     */
    private Reply postComment(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        String articleId = c.seg.get(3);
        if (data.article(articleId) == null) {
            return articleGone();
        }
        Multipart form;
        try {
            form = Multipart.read(c.exchange.getRequestHeaders().getFirst("Content-Type"), c.exchange.getRequestBody());
        } catch (IOException e) {
            return error(400, 400, "unreadable form");
        }
        // the comment answered: named in the path, or else by the form's reply_comment_id
        String replyId = c.seg.size() == 6 ? c.seg.get(5) : form.field("reply_comment_id");
        CommentStore.Comment replyTo = null;
        if (!replyId.isEmpty()) {
            replyTo = comments.find(replyId);
            if (replyTo == null || !replyTo.articleId.equals(articleId)) {
                return error(404, 404, "comment not found");
            }
        }
        String type = form.field("type");
        byte[] file = form.files.get("file");
        if ("audio".equals(type) ? file == null || file.length == 0 : form.field("content").trim().isEmpty()) {
            return error(400, 400, "empty comment");
        }
        int duration = 0;
        try {
            duration = Integer.parseInt(form.field("duration"));
        } catch (NumberFormatException e) {
            // a text comment
        }
        CommentStore.Comment comment = comments.add(c.base, articleId, c.user, replyTo, type, form.field("content"),
                file, duration, form.field("format"));
        return ok(comments.json(comment, c.user));
    }

    /**
     * POST v3/.../comments/{cid}/likes/ likes it; DELETE v4/.../comments/{cid}/ deletes the
     * user's own comment.
     */
    private Reply commentAction(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        CommentStore.Comment comment = comments.find(c.seg.get(5));
        if (comment == null || !comment.articleId.equals(c.seg.get(3))) {
            return error(404, 404, "comment not found");
        }
        if ("POST".equals(c.method)) {
            comments.like(comment, c.user);
            return success();
        }
        if (comment.author != c.user) {
            return error(400, 400, "only the author can delete a comment");
        }
        comments.delete(comment);
        return success();
    }

    /**
     * v2/articles/{category}/{id}/promotion/: the first full read of an article earns the
     * promotion's read_coins.
     */
    private Reply readReward(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        if (data.article(c.seg.get(3)) == null) {
            return articleGone();
        }
        if (Json.str(body(c), "read_data", "").isEmpty()) {
            return error(400, 400, "no read data");
        }
        int perRead = (int) Json.num(data.config("promotion"), "read_coins", 10);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("gain_coins", rewards.read(c.user, c.seg.get(3), perRead));
        m.put("coins", rewards.coins(c.user));
        return ok(m);
    }

    private Reply withdraw(Call c) {
        if (c.user == null) {
            return forbidden();
        }
        double paid = rewards.withdraw(c.user, Json.str(body(c), "type", ""));
        if (paid < 0) {
            return error(400, 400, "nothing to withdraw");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", true);
        m.put("revenue", paid);
        return ok(m);
    }

    /**
     * Feedback, media cooperation and media feedback: kept when they carry a message; the two
     * media forms also need an email.
     */
    private Reply message(Call c) {
        Map<String, Object> body = body(c);
        if (Json.str(body, "content", "").trim().isEmpty()) {
            return error(400, 400, "empty message");
        }
        String kind = c.seg.get(2);
        if (!"feedback".equals(kind) && Json.str(body, "contact", "").trim().isEmpty()) {
            return error(400, 400, "no contact");
        }
        inbox.add(kind, c.user, body);
        return success();
    }

    /**
     * One picture (part "image"); the answer names where it is served.
     */
    private Reply upload(Call c) {
        Multipart form;
        try {
            form = Multipart.read(c.exchange.getRequestHeaders().getFirst("Content-Type"), c.exchange.getRequestBody());
        } catch (IOException e) {
            return error(400, 400, "unreadable form");
        }
        byte[] image = form.files.get("image");
        if (image == null || image.length == 0) {
            return error(400, 400, "no image");
        }
        Map<String, Object> url = new LinkedHashMap<String, Object>();
        url.put("origin", c.base + "/uploads/" + inbox.addPicture(image));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("url", url);
        return ok(m);
    }

    /** comment-audio/{cid}.{format} and uploads/{name} */
    private Reply sentFile(Call c) {
        if (!"GET".equals(c.method) || c.seg.size() != 2) {
            return notFound();
        }
        String name = c.seg.get(1);
        if ("uploads".equals(c.seg.get(0))) {
            byte[] picture = inbox.picture(name);
            return picture == null ? notFound() : new Reply(200, "image/jpeg", picture);
        }
        int dot = name.lastIndexOf('.');
        byte[] sound = comments.audio(dot < 0 ? name : name.substring(0, dot));
        return sound == null ? notFound() : new Reply(200, "audio/aac", sound);
    }
}
