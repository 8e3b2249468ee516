// Stand-in for the app's backend API server (BookApi's endpoints), for tests and the start command.
package com.zalratec.hailiangxs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

/**
 * The JDK's HttpServer on 127.0.0.1 and a free port. Answers are computed from the data set in
 * stubs/server/books.json and from the state kept here (users and tokens, shelves, history,
 * comments, feedback, coins). Success is code 10000 (the comment endpoints: 200); a
 * missing or unknown token on a user endpoint gets HTTP 401.
 * Start with {@link #start()}, which returns the base URL and sets the system property
 * {@code xs.server.url}.
 */
public final class StubServer {
    public static final int OK = 10000, FAIL = 10001, DONE_BEFORE = 10002, READ_LIMIT = 90011;
    private static StubServer running;

    /** Starts the server once per JVM and returns its base URL ("http://127.0.0.1:port"). */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        System.setProperty("xs.server.url", running.base);
        return running.base;
    }

    /**
     * Every piece of state lives only in this object, so a later start() builds a new server from
     * the data file with no users, tokens, shelves, comments, feedback or coins, unlike a backend
     * that keeps its accounts.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
            System.clearProperty("xs.server.url");
        }
    }

    /** The running server (start() first), for tests that look at its state. */
    public static synchronized StubServer get() {
        return running;
    }

    // ---------------------------------------------------------------- data and state

    static final class Book {
        int id, category, hot, sex;
        String name, author, brief, categoryName;
        boolean finished;
        List<String[]> chapters = new ArrayList<>();
    }

    static final class Rec {
        String title;
        int coin;
        long at;
        String day;
    }

    static final class User {
        long uid;
        String token, nickname, avatar, birthday = "", tel, openid;
        int sex = 1, platform;
        boolean guest;
        final List<Integer> shelf = new ArrayList<>();
        final Set<Integer> recommended = new HashSet<>(); // books the server put on this shelf
        final LinkedHashMap<String, JsonObject> history = new LinkedHashMap<>();
        final Set<String> usedCodes = new HashSet<>(), shareDays = new HashSet<>();
        final List<Rec> records = new ArrayList<>();
        final Map<String, Integer> readClaims = new HashMap<>();
        long freeUntil;
        String device; // the device (its guest account) the live session of this account was opened on
    }

    static final class Comment {
        int id, bookId, star;
        long userId, at;
        String nickname, avatar, content;
        final Set<Long> agreed = new HashSet<>();
        int seedAgree;
        final List<Map<String, Object>> sub = new ArrayList<>();
    }

    final HttpServer http;
    final String base;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject config;
    final Map<Integer, Book> books = new LinkedHashMap<>();
    private final List<JsonObject> categories = new ArrayList<>(), ranks = new ArrayList<>(), columns = new ArrayList<>(),
            banners = new ArrayList<>();
    private final Map<String, Integer> giftCodes = new HashMap<>();
    private final List<String> adSlots = new ArrayList<>();
    private final List<Integer> shelfRecommend = new ArrayList<>();
    private final Map<String, User> byToken = new HashMap<>(), byAccount = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>(), thirdAuth = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final Map<Integer, Integer> searchHits = new HashMap<>();
    private final Map<String, Integer> rotation = new HashMap<>();
    private final Random random = new Random();
    private long nextUid = 10001;
    private int nextCommentId = 1;

    private StubServer() throws IOException {
        JsonObject data = JsonParser.parseString(new String(readData("books.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        config = data.getAsJsonObject("config");
        Map<Integer, JsonObject> cats = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.add(e.getAsJsonObject());
            cats.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("ranks")) ranks.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("columns")) columns.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("banners")) banners.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("gift_codes").entrySet())
            giftCodes.put(e.getKey(), e.getValue().getAsInt());
        for (JsonElement e : data.getAsJsonArray("ad_slots")) adSlots.add(e.getAsString());
        for (JsonElement e : data.getAsJsonArray("shelf_recommend")) shelfRecommend.add(e.getAsInt());
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = new Book();
            b.id = o.get("id").getAsInt();
            b.name = o.get("name").getAsString();
            b.author = o.get("author").getAsString();
            b.brief = o.get("brief").getAsString();
            b.category = o.get("category").getAsInt();
            b.finished = o.get("finished").getAsBoolean();
            b.hot = o.get("hot").getAsInt();
            b.categoryName = cats.get(b.category).get("name").getAsString();
            b.sex = cats.get(b.category).get("sex").getAsInt();
            for (JsonElement c : o.getAsJsonArray("chapters"))
                b.chapters.add(new String[]{c.getAsJsonObject().get("title").getAsString(),
                        c.getAsJsonObject().get("text").getAsString()});
            books.put(b.id, b);
        }
        long at = System.currentTimeMillis() / 1000 - 86400;
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.bookId = o.get("book").getAsInt();
            c.nickname = o.get("user").getAsString();
            c.userId = 900 + c.id;
            c.content = o.get("content").getAsString();
            c.star = o.get("star").getAsInt();
            c.seedAgree = o.get("agree").getAsInt();
            c.at = at + c.id * 60L;
            comments.add(c);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static byte[] readData(String name) throws IOException {
        String dir = System.getProperty("xs.server.data", "stubs/server");
        File f = new File(dir, name);
        if (!f.exists()) f = new File(System.getProperty("user.dir"), "stubs/server/" + name);
        if (f.exists()) return Files.readAllBytes(f.toPath());
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in == null) throw new IOException(name + " not found (stubs/server)");
            return readAll(in);
        }
    }

    /** The verification code last sent to this phone number (what an SMS would have carried). */
    public synchronized String codeFor(String tel) {
        return sentCodes.get(tel);
    }

    /** Book ids on the shelf of the user holding this token (empty for an unknown token). */
    public synchronized List<Integer> shelfOf(String token) {
        User u = byToken.get(token);
        return u == null ? Collections.emptyList() : new ArrayList<>(u.shelf);
    }

    /** Book ids in the synced reading history of the user holding this token. */
    public synchronized List<Integer> historyOf(String token) {
        User u = byToken.get(token);
        List<Integer> ids = new ArrayList<>();
        if (u != null) for (String k : u.history.keySet()) ids.add(Integer.valueOf(k));
        return ids;
    }

    /** Feedback entries received so far (content, contact, novels_id, ...). */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Publishes a new app release: init data's upgrade_info then offers it (forced or not) and /app.apk serves it. */
    public synchronized void release(int versionCode, String versionName, boolean forced) {
        config.addProperty("version_code", versionCode);
        config.addProperty("version_name", versionName);
        forceUpgrade = forced;
    }

    private boolean forceUpgrade;

    /** The current release's package: a zip header, then its name and version (enough for a download and install hand-off). */
    private synchronized byte[] appPackage() {
        byte[] body = ("yuntengxs " + config.get("version_name").getAsString() + " (" + cfg("version_code") + ")\n").repeat(400)
                .getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[body.length + 4];
        out[0] = 'P'; out[1] = 'K'; out[2] = 3; out[3] = 4;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        String path, method, token;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        byte[] file;
        User user;

        String s(String k, String def) {
            String v = p.get(k);
            return v == null ? def : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    static final class Unauthorized extends RuntimeException {
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            } else if (type.startsWith("application/json") && body.length > 0) {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type.startsWith("multipart/form-data")) {
                r.file = multipartFile(body, type.substring(type.indexOf("boundary=") + 9));
            }
            r.token = ex.getRequestHeaders().getFirst("token");
            if (r.path.endsWith(".png")) {
                byte[] png;
                synchronized (this) {
                    png = image(r.path);
                }
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            if (r.path.equals("/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", appPackage());
                return;
            }
            if (r.path.startsWith("/fonts/")) {
                byte[] file = r.path.equals("/fonts/OfflineTTSDatFiles.tar.gz") ? speechData() : fontFile(r.path.substring(7));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            Object answer;
            synchronized (this) {
                if (r.token != null) r.user = byToken.get(r.token);
                answer = route(r);
            }
            if (answer == null) {
                send(ex, 404, "application/json", "{\"code\":404,\"message\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Unauthorized e) {
            send(ex, 401, "application/json", "{\"code\":401,\"message\":\"token invalid\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The bytes of the first part of a multipart body that carries a filename. */
    private static byte[] multipartFile(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object result) {
        return m("code", OK, "message", "成功", "result", result);
    }

    private static Map<String, Object> status(int code, String message) {
        return m("code", code, "message", message);
    }

    private User need(Req r) {
        if (r.user == null) throw new Unauthorized();
        return r.user;
    }

    private int cfg(String key) {
        return config.get(key).getAsInt();
    }

    private Object route(Req r) {
        switch (r.path) {
            case "/api/ad/info": {
                Map<String, Object> slots = new LinkedHashMap<>();
                for (String pos : adSlots) slots.put(pos, m("pos_id", pos, "sdk_id", 2, "ad_id", "unit-" + pos));
                return ok(slots);
            }
            case "/api/sys/init": return sysInit(r);
            case "/api/user/code": return sendCode(r);
            case "/api/user/login": return login(r);
            case "/api/user/auth": {
                String openid = r.s("openid", ""), tokenValue = r.s("access_token", "");
                if (openid.isEmpty() || tokenValue.isEmpty() || r.s("u_app_key", "").isEmpty())
                    return status(FAIL, "授权信息不完整");
                thirdAuth.put(openid, tokenValue);
                return status(OK, "授权成功");
            }
            case "/api/user/third_login": return thirdLogin(r);
            case "/api/user/info": return ok(userInfo(need(r)));
            case "/api/user/update": return updateUser(r);
            case "/api/upload/avatar": {
                need(r);
                if (r.file == null || r.file.length == 0) return status(FAIL, "没有收到图片");
                uploads.add(r.file);
                Map<String, Object> u = userInfo(r.user);
                u.put("filepath", base + "/upload/" + uploads.size() + ".png");
                return m("code", OK, "message", "上传成功", "result", u);
            }
            case "/api/ad/reward_callback": { // the ad network's server-to-server call for a verified reward video
                User u = byToken.values().stream().filter(x -> String.valueOf(x.uid).equals(r.s("user_id", ""))).findFirst().orElse(null);
                if (u != null) u.freeUntil = Math.max(u.freeUntil, now()) + cfg("video_free_time");
                return m("isValid", u != null);
            }
            case "/api/user/free_time":
                return ok(m("free_time", Math.max(0, need(r).freeUntil - now())));
            case "/api/user/mine": {
                User u = need(r);
                return ok(m("k_coin", coins(u, 0, null), "read_time", readClaims(u, today()) * 20 / 60));
            }
            case "/api/shelf/list": {
                User u = need(r);
                List<Object> list = new ArrayList<>();
                for (int id : u.shelf) list.add(bookJson(books.get(id), u));
                return ok(list);
            }
            case "/api/shelf/sync": {
                User u = need(r);
                List<Integer> ids = idList(r.s("book_ids", "[]"));
                u.shelf.clear();
                u.shelf.addAll(ids);
                return status(OK, "同步成功");
            }
            case "/api/shelf/join": {
                User u = need(r);
                int id = r.i("book_id", 0);
                if (!books.containsKey(id)) return status(FAIL, "书籍不存在");
                if (u.shelf.contains(id)) return status(OK, "已在书架");
                u.shelf.add(0, id);
                return status(OK, "已加入书架");
            }
            case "/api/shelf/del": {
                User u = need(r);
                u.shelf.removeAll(idList(r.s("book_ids", "[]")));
                return status(OK, "已移出书架");
            }
            case "/api/history/sync": return history(r);
            case "/api/book/detail": {
                Book b = books.get(r.i("book_id", 0));
                return b == null ? status(FAIL, "书籍不存在") : ok(bookJson(b, r.user));
            }
            case "/api/book/similar": return similar(r);
            case "/api/book/change": {
                List<Book> list = typeList(r.i("type_id", 11));
                int count = Math.max(1, r.i("count", 3)), pn = Math.max(1, r.i("pn", 1));
                List<Object> out = new ArrayList<>();
                for (int k = 0; k < Math.min(count, list.size()); k++)
                    out.add(bookJson(list.get(((pn - 1) * count + k) % list.size()), r.user));
                return ok(out);
            }
            case "/api/book/catalog": {
                Book b = books.get(r.i("book_id", 0));
                if (b == null) return status(FAIL, "书籍不存在");
                List<Object> list = new ArrayList<>();
                for (int k = 0; k < b.chapters.size(); k++)
                    list.add(m("book_id", b.id, "index", k + 1, "chapter_name", b.chapters.get(k)[0],
                            "words", b.chapters.get(k)[1].length()));
                return ok(list);
            }
            case "/api/book/chapter": {
                Book b = books.get(r.i("book_id", 0));
                int index = r.i("index", 1);
                if (b == null || index < 1 || index > b.chapters.size()) return status(FAIL, "章节不存在");
                String[] c = b.chapters.get(index - 1);
                return ok(m("book_id", b.id, "book_name", b.name, "index", index, "chapter_name", c[0],
                        "content", c[1], "total", b.chapters.size()));
            }
            case "/api/cate/list": {
                int kind = r.i("kind", 1), sex = r.i("sex", 1) == 1 ? 1 : 0;
                List<Object> list = new ArrayList<>();
                for (JsonObject o : kind == 2 ? ranks : categories)
                    if (o.get("sex").getAsInt() == sex)
                        list.add(m("type_id", o.get("id").getAsInt(), "type_name", o.get("name").getAsString(),
                                "statistics_id", (kind == 2 ? "rank_" : "cate_") + o.get("id").getAsInt()));
                return ok(list);
            }
            case "/api/type/books": return typeBooks(r);
            case "/api/marquee": {
                List<Object> list = new ArrayList<>();
                for (Book b : sortedByHot(books.values()).subList(0, 3)) {
                    Map<String, Object> j = bookJson(b, r.user);
                    j.put("content", "《" + b.name + "》" + b.author + "：" + b.brief);
                    list.add(j);
                }
                return ok(list);
            }
            case "/api/banner": {
                int type = r.i("type", 1);
                List<Object> list = bannerList(type);
                return list.isEmpty() ? status(FAIL, "暂无横幅") : ok(list);
            }
            case "/api/store/channels":
                return ok(Arrays.asList(m("type_id", 1, "name", "男生", "sex", 1), m("type_id", 2, "name", "女生", "sex", 0)));
            case "/api/store/modules": return storeModules(r);
            case "/api/search/hot": {
                List<Object> list = new ArrayList<>();
                for (Book b : sortedByHot(books.values()).subList(0, 8))
                    list.add(m("name", b.name, "book_id", b.id, "author_name", b.author));
                return ok(list);
            }
            case "/api/search/suggest": {
                String kw = r.s("keyword", "").trim();
                List<Object> list = new ArrayList<>();
                Set<String> authors = new LinkedHashSet<>();
                if (!kw.isEmpty()) for (Book b : books.values()) {
                    if (b.name.contains(kw)) list.add(m("name", b.name, "book_id", b.id, "author_name", b.author));
                    if (b.author.contains(kw)) authors.add(b.author);
                }
                for (String a : authors) list.add(m("name", a, "book_id", 0, "author_name", a));
                return ok(list);
            }
            case "/api/search": return search(r);
            case "/api/sign/state":
                need(r);
                return ok(signBean());
            case "/api/share/coin": {
                User u = need(r);
                if (!u.shareDays.add(today())) return status(DONE_BEFORE, "今日分享奖励已领取");
                addRecord(u, "分享奖励", cfg("share_coin"));
                return status(OK, "分享成功 +" + cfg("share_coin") + "积分");
            }
            case "/api/wallet": {
                User u = need(r);
                return ok(m("k_coin", coins(u, 0, null), "total_coin", coins(u, 1, null), "today_coin", coins(u, 1, today())));
            }
            case "/api/wallet/records": {
                User u = need(r);
                int type = r.i("user_type", 1);
                List<Rec> list = new ArrayList<>();
                for (Rec x : u.records) if (type == 2 ? x.coin < 0 : x.coin > 0) list.add(0, x);
                return ok(page(list, r.i("page_index", 1), x -> m("title", x.title, "created_at", x.at, "k_coin", Math.abs(x.coin))));
            }
            case "/api/gift/convert": {
                User u = need(r);
                String code = r.s("code", "").trim().toUpperCase(Locale.ROOT);
                Integer coin = giftCodes.get(code);
                if (coin == null) return status(FAIL, "兑换码无效");
                if (!u.usedCodes.add(code)) return status(DONE_BEFORE, "该兑换码已使用");
                addRecord(u, "兑换码 " + code, coin);
                return m("code", OK, "message", "兑换成功", "result", m("coin", coin));
            }
            case "/api/profit/read": {
                User u = need(r);
                return ok(m("today_coin", readCoins(u, today()), "read_coin", cfg("read_coin"),
                        "read60_coin", cfg("read60_coin"), "read_day_max", cfg("read_day_max")));
            }
            case "/api/profit/reward": return readReward(r);
            case "/api/profit/list": {
                User u = need(r);
                List<Rec> list = new ArrayList<>();
                for (Rec x : u.records) if (x.title.startsWith("阅读")) list.add(0, x);
                return ok(page(list, r.i("page_index", 1), x -> m("title", x.title, "created_at", x.at, "k_coin", x.coin)));
            }
            case "/api/comment/hot": {
                List<Comment> list = commentsOf(r.i("book_id", 0));
                list.removeIf(c -> agreeNum(c) == 0);
                list.sort((a, b) -> agreeNum(b) - agreeNum(a));
                return commentRows(list.subList(0, Math.min(3, list.size())), r.user);
            }
            case "/api/comment/new": {
                int last = r.i("last_id", 0);
                List<Comment> list = commentsOf(r.i("book_id", 0));
                list.sort((a, b) -> b.id - a.id);
                if (last > 0) list.removeIf(c -> c.id >= last);
                return commentRows(list.subList(0, Math.min(cfg("page_size"), list.size())), r.user);
            }
            case "/api/comment/agree": {
                User u = need(r);
                Comment c = comment(r.i("comment_id", 0));
                if (c == null) return m("code", 404, "message", "评论不存在");
                if (!c.agreed.add(u.uid)) return m("code", 201, "message", "已经点过赞了");
                return m("code", 200, "message", "点赞成功", "agree_num", agreeNum(c));
            }
            case "/api/comment/add": {
                User u = need(r);
                String content = r.s("content", "").trim();
                if (!books.containsKey(r.i("book_id", 0))) return m("code", 404, "message", "书籍不存在");
                if (content.isEmpty()) return m("code", 400, "message", "评论内容不能为空");
                Comment c = new Comment();
                c.id = nextCommentId++;
                c.bookId = r.i("book_id", 0);
                c.userId = u.uid;
                c.nickname = u.nickname;
                c.avatar = u.avatar;
                c.content = content;
                c.star = Math.max(0, Math.min(5, r.i("star", 5)));
                c.at = now();
                comments.add(c);
                return m("code", 200, "message", "发表成功", "rows", Collections.singletonList(commentJson(c, u)));
            }
            case "/api/comment/reply": {
                User u = need(r);
                Comment c = comment(r.i("comment_id", 0));
                String content = r.s("content", "").trim();
                if (c == null) return m("code", 404, "message", "评论不存在");
                if (content.isEmpty()) return m("code", 400, "message", "回复内容不能为空");
                long be = r.i("be_user_id", 0);
                String beName = "";
                if (be > 0) for (Map<String, Object> s : c.sub)
                    if (((Number) s.get("user_id")).longValue() == be) beName = (String) s.get("nickname");
                c.sub.add(m("user_id", u.uid, "nickname", u.nickname, "be_user_id", be, "be_nickname", beName,
                        "content", content, "create_at", dateTime(now())));
                return m("code", 200, "message", "回复成功", "rows", Collections.singletonList(commentJson(c, u)));
            }
            case "/api/feedback/add":
            case "/api/feedback/submit": return addFeedback(r);
            case "/api/feedback/list": {
                User u = need(r);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> f : feedback) if (Objects.equals(f.get("uid"), u.uid)) list.add(0, f);
                return ok(page(list, r.i("page_index", 1), f -> f));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds as the date and time a reader sees, e.g. 2024-05-01 08:30. */
    private static String dateTime(long at) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(at * 1000));
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private User newUser(boolean guest, String nickname) {
        User u = new User();
        u.uid = nextUid++;
        u.guest = guest;
        u.nickname = nickname != null ? nickname : (guest ? "游客" : "书友") + u.uid;
        u.avatar = base + "/avatar/" + u.uid + ".png";
        if (guest) { // a new reader's shelf starts with the books the server recommends
            u.shelf.addAll(shelfRecommend);
            u.recommended.addAll(shelfRecommend);
        }
        issueToken(u);
        return u;
    }

    private void issueToken(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = "t" + u.uid + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        byToken.put(u.token, u);
    }

    private Map<String, Object> loginBean(User u, int loginType) {
        return m("token", u.token, "uid", u.uid, "is_device", u.guest ? 1 : 0, "platform_type", u.platform,
                "login_type", loginType, "nickname", u.nickname);
    }

    private Map<String, Object> userInfo(User u) {
        return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "birthday", u.birthday, "sex", u.sex,
                "tel", u.tel, "k_coin", coins(u, 0, null));
    }

    private Object sysInit(Req r) {
        User u = r.user != null ? r.user : newUser(true, null);
        List<Object> hot = new ArrayList<>();
        for (Book b : sortedByHot(books.values()).subList(0, 8))
            hot.add(m("name", b.name, "book_id", b.id, "author_name", b.author));
        List<Object> shelfBanner = bannerList(4);
        return ok(m(
                "sys_conf", m("show_ad_time", cfg("show_ad_time"), "share_coin", cfg("share_coin")),
                "open_status", Arrays.asList(m("module_id", 1, "is_open", 1), m("module_id", 3, "is_open", 1)),
                "sign_info", signBean(),
                "banner_info2", shelfBanner.isEmpty() ? null : shelfBanner,
                "login_info", loginBean(u, 1),
                "user_info", userInfo(u),
                "free_time", m("free_time", Math.max(0, u.freeUntil - now())),
                "hot_info", hot,
                "upgrade_info", m("version_code", cfg("version_code"), "version_name", config.get("version_name").getAsString(),
                        "text", "当前版本 " + config.get("version_name").getAsString(), "url", base + "/app.apk",
                        "force_upgrade", forceUpgrade ? "1" : "0")));
    }

    private Object sendCode(Req r) {
        String tel = r.s("tel", "").trim();
        if (!tel.matches("1\\d{10}")) return status(FAIL, "请输入正确的手机号");
        // No SMS goes out: the code is kept for login and codeFor(), and it is also returned in
        // the message text.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(tel, code);
        return status(OK, "验证码已发送：" + code);
    }

    private Object login(Req r) {
        String account = r.s("account", "").trim();
        if (account.isEmpty()) {
            // Guest (device) login: the caller's guest account while its token is valid, else a new one.
            User u = r.user != null && r.user.guest ? r.user : newUser(true, null);
            return m("code", OK, "message", "登录成功", "result", loginBean(u, 1));
        }
        String code = sentCodes.get(account);
        if (code == null || !code.equals(r.s("verify_code", "").trim())) return status(FAIL, "验证码错误");
        User u = byAccount.get("tel:" + account);
        if (u != null && onOtherDevice(r, u)) return replaceFirst(u);
        sentCodes.remove(account);
        if (u == null) {
            u = newUser(false, "书友" + account.substring(7));
            u.tel = account;
            byAccount.put("tel:" + account, u);
        } else {
            issueToken(u);
        }
        u.device = deviceOf(r);
        mergeGuest(r.user, u);
        return m("code", OK, "message", "登录成功", "result", loginBean(u, 1));
    }

    private Object thirdLogin(Req r) {
        String openid = r.s("openid", r.s("userID", "")).trim();
        int platform = r.i("platform_type", 0);
        if (openid.isEmpty() || platform == 0) return status(FAIL, "第三方登录信息不完整");
        String key = "p" + platform + ":" + openid;
        User u = byAccount.get(key);
        if (u != null && onOtherDevice(r, u)) return replaceFirst(u);
        if (u == null) {
            u = newUser(false, r.s("nickname", null));
            u.platform = platform;
            u.openid = openid;
            if (!r.s("icon", "").isEmpty()) u.avatar = r.s("icon", "");
            String g = r.s("gender", "1");
            u.sex = g.equals("0") || g.equals("女") || g.equals("2") ? 0 : 1;
            byAccount.put(key, u);
        } else {
            issueToken(u);
        }
        u.device = deviceOf(r);
        mergeGuest(r.user, u);
        return m("code", OK, "message", "登录成功", "result", loginBean(u, 1));
    }

    /** The device a request comes from: its guest account, or the device of the account it is logged in as. */
    private static String deviceOf(Req r) {
        return r.user == null ? null : r.user.guest ? "g" + r.user.uid : r.user.device;
    }

    /** The account's session is live on another device and the request does not ask to replace it (is_replace=1). */
    private static boolean onOtherDevice(Req r, User u) {
        return u.device != null && !u.device.equals(deviceOf(r)) && !"1".equals(r.s("is_replace", ""));
    }

    /** login_type 2: nothing changes until the app confirms and sends the same login with is_replace=1. */
    private Map<String, Object> replaceFirst(User u) {
        Map<String, Object> bean = m("login_type", 2, "is_device", 0, "platform_type", u.platform);
        return m("code", OK, "message", "该账号已在其他设备登录，已为您替换登录", "result", bean);
    }

    /** A guest's shelf moves to the account it logs in to. */
    private void mergeGuest(User guest, User into) {
        if (guest == null || !guest.guest || guest == into) return;
        for (int id : guest.shelf) if (!into.shelf.contains(id)) {
            into.shelf.add(id);
            if (guest.recommended.contains(id)) into.recommended.add(id);
        }
    }

    private Object updateUser(Req r) {
        User u = need(r);
        if (r.p.containsKey("nickname")) {
            String n = r.s("nickname", "").trim();
            if (n.isEmpty() || n.length() > 11) return status(FAIL, "昵称长度应为1到11个字");
            u.nickname = n;
        }
        if (r.p.containsKey("birthday")) {
            String b = r.s("birthday", "");
            if (!b.isEmpty() && !b.matches("\\d{4}-\\d{2}-\\d{2}")) return status(FAIL, "生日格式不正确");
            u.birthday = b;
        }
        if (r.p.containsKey("sex")) u.sex = r.i("sex", u.sex) == 0 ? 0 : 1;
        if (r.p.containsKey("avatar") && !r.s("avatar", "").isEmpty()) u.avatar = r.s("avatar", "");
        return m("code", OK, "message", "修改成功", "result", userInfo(u));
    }

    /** Sign-in happens on the server's web page, which this stand-in does not serve: nobody has signed in. */
    private Map<String, Object> signBean() {
        return m("is_sign", 0, "coin", cfg("sign_coin"), "days", 0);
    }

    private void addRecord(User u, String title, int coin) {
        Rec x = new Rec();
        x.title = title;
        x.coin = coin;
        x.at = now();
        x.day = today();
        u.records.add(x);
    }

    /** kind 0: balance; 1: earned (only on that day when day is set). */
    private int coins(User u, int kind, String day) {
        int sum = 0;
        for (Rec x : u.records)
            if ((kind == 0 || x.coin > 0) && (day == null || day.equals(x.day))) sum += x.coin;
        return sum;
    }

    private int readClaims(User u, String day) {
        return u.readClaims.getOrDefault(day, 0);
    }

    private int readCoins(User u, String day) {
        int sum = 0;
        for (Rec x : u.records) if (x.title.startsWith("阅读") && day.equals(x.day)) sum += x.coin;
        return sum;
    }

    /** One claim per 20 s of reading; 180 claims (60 minutes) a day, with a bonus on the last. */
    private Object readReward(Req r) {
        User u = need(r);
        int claims = readClaims(u, today());
        if (claims >= cfg("read_day_max")) return status(READ_LIMIT, "今日阅读奖励已达上限");
        u.readClaims.put(today(), ++claims);
        int coin = cfg("read_coin");
        addRecord(u, "阅读奖励", coin);
        if (claims == cfg("read_day_max")) {
            addRecord(u, "阅读60分钟奖励", cfg("read60_coin"));
            coin += cfg("read60_coin");
        }
        return ok(m("coin", coin, "today_coin", readCoins(u, today())));
    }

    // ---------------------------------------------------------------- books

    private int hot(Book b) {
        int onShelves = 0;
        for (User u : new HashSet<>(byToken.values())) if (u.shelf.contains(b.id) && !u.recommended.contains(b.id)) onShelves++;
        return b.hot + 10 * onShelves + searchHits.getOrDefault(b.id, 0) + 2 * commentsOf(b.id).size();
    }

    private List<Book> sortedByHot(Collection<Book> in) {
        List<Book> list = new ArrayList<>(in);
        Map<Integer, Integer> h = new HashMap<>();
        for (Book b : list) h.put(b.id, hot(b));
        list.sort((a, b) -> h.get(b.id) - h.get(a.id));
        return list;
    }

    /** last_chapter: the chapter this reader last read (0: not started); recommended shelf books are shelf type 2. */
    private Map<String, Object> bookJson(Book b, User u) {
        JsonObject h = u == null ? null : u.history.get(String.valueOf(b.id));
        boolean read = h != null, rec = u != null && u.recommended.contains(b.id);
        String[] last = b.chapters.get(b.chapters.size() - 1);
        int words = 0;
        for (String[] c : b.chapters) words += c[1].length();
        return m("book_id", b.id, "book_name", b.name, "book_cover", base + "/cover/" + b.id + ".png",
                "author_name", b.author, "book_brief", b.brief, "category_id", b.category,
                "category_name", b.categoryName, "category_category", b.sex == 1 ? 1 : 2,
                "book_is_action", b.finished, "has_new", !b.finished && !read ? 1 : 0,
                "chapter_new_name", last[0], "last_chapter", read && h.has("chapter_id") ? h.get("chapter_id").getAsInt() : 0,
                "chapter_count", b.chapters.size(), "word_count", words, "hot_num", hot(b), "is_recommend", rec ? 1 : 0,
                "book_shelf_type", rec ? 2 : 1,
                "is_shelf", u != null && u.shelf.contains(b.id) ? 1 : 0,
                "comment_num", commentsOf(b.id).size());
    }

    /** The books of a category, rank or column id, in its order; empty for an unknown id. */
    private List<Book> typeList(int typeId) {
        for (JsonObject c : categories)
            if (c.get("id").getAsInt() == typeId) {
                List<Book> list = new ArrayList<>();
                for (Book b : books.values()) if (b.category == typeId) list.add(b);
                return sortedByHot(list);
            }
        for (List<JsonObject> group : Arrays.asList(ranks, columns))
            for (JsonObject o : group)
                if (o.get("id").getAsInt() == typeId) {
                    int sex = o.get("sex").getAsInt();
                    List<Book> list = new ArrayList<>();
                    for (Book b : books.values()) if (sex < 0 || b.sex == sex) list.add(b);
                    switch (o.get("order").getAsString()) {
                        case "finished":
                            list.removeIf(b -> !b.finished);
                            return sortedByHot(list);
                        case "new":
                            list.sort((a, b) -> b.id - a.id);
                            return list;
                        default:
                            return sortedByHot(list);
                    }
                }
        return new ArrayList<>();
    }

    private JsonObject typeInfo(int typeId) {
        for (List<JsonObject> group : Arrays.asList(categories, ranks, columns))
            for (JsonObject o : group) if (o.get("id").getAsInt() == typeId) return o;
        return null;
    }

    private Object typeBooks(Req r) {
        int typeId = r.i("type_id", 0);
        JsonObject info = typeInfo(typeId);
        if (info == null) return status(FAIL, "栏目不存在");
        List<Book> list = typeList(typeId);
        Map<String, Object> pageMap = page(list, r.i("page_index", 1), b -> bookJson(b, r.user));
        int start = (Math.max(1, r.i("page_index", 1)) - 1) * cfg("page_size");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) pageMap.remove("list");
        for (int k = 0; k < rows.size(); k++) rows.get(k).put("book_position", start + k);
        Map<String, Object> res = m("type_id", typeId, "name", info.get("name").getAsString(),
                "statistics_id", "type_" + typeId,
                "intro", info.has("intro") ? info.get("intro").getAsString() : info.get("name").getAsString() + "的好书",
                "author", info.has("author") ? info.get("author").getAsString() : null,
                "author_photo", info.has("author") ? base + "/avatar/" + typeId + ".png" : null,
                "book_list", rows);
        res.putAll(pageMap);
        return ok(res);
    }

    /** "Guess you like": other books for the same readers, same category first; each call turns to the next three. */
    private Object similar(Req r) {
        Book book = books.get(r.i("book_id", 0));
        if (book == null) return status(FAIL, "书籍不存在");
        int category = r.i("category_id", book.category);
        List<Book> list = new ArrayList<>();
        for (Book b : sortedByHot(books.values())) if (b.category == category && b.id != book.id) list.add(b);
        for (Book b : sortedByHot(books.values()))
            if (b.category != category && b.sex == book.sex && b.id != book.id) list.add(b);
        String key = (r.user == null ? "-" : r.user.uid) + ":" + book.id;
        int turn = rotation.merge(key, 1, Integer::sum) - 1;
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < Math.min(3, list.size()); k++)
            out.add(bookJson(list.get((turn * 3 + k) % list.size()), r.user));
        return ok(out);
    }

    private Object search(Req r) {
        String kw = r.s("keyword", "").trim();
        if (kw.isEmpty()) return status(FAIL, "请输入搜索内容");
        boolean authorOnly = r.i("type", 0) == 4;
        List<Book> list = new ArrayList<>();
        for (Book b : books.values())
            if (authorOnly ? b.author.equals(kw) : b.name.contains(kw) || b.author.contains(kw)) list.add(b);
        for (Book b : list) searchHits.merge(b.id, 1, Integer::sum);
        Map<String, Object> pg = page(sortedByHot(list), r.i("page_index", 1), b -> bookJson(b, r.user));
        return m("code", OK, "message", list.isEmpty() ? "没有找到相关书籍" : "成功", "result", pg.get("list"),
                "total_page", pg.get("total_page"), "page_index", pg.get("page_index"));
    }

    private List<Object> bannerList(int type) {
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < banners.size(); k++) {
            JsonObject o = banners.get(k);
            if (o.get("type").getAsInt() != type) continue;
            Book b = books.get(o.has("book") ? o.get("book").getAsInt() : 0); // banners without a book: 1 points mall, 6 a link
            list.add(m("id", k + 1, "title", o.get("title").getAsString(), "banner_pic", base + "/banner/" + (k + 1) + ".png",
                    "banner_url", o.has("url") ? base + o.get("url").getAsString() : "", "jump_id", o.has("jump") ? o.get("jump").getAsInt() : 3,
                    "data_id", b == null ? 0 : b.id, "book_name", b == null ? o.get("title").getAsString() : b.name));
        }
        return list;
    }

    /**
     * Store page of a channel (1 boys, 2 girls), modules by module_type: 1 banner, 2 headlines, 4 column,
     * 8 recommend row, 12 editor's pick, 3 rank cards, 7 top books, 11 guess-you-like (换一换 pages through
     * api/book/change), 13 category cards.
     */
    private Object storeModules(Req r) {
        int channel = r.i("type_id", 1);
        if (channel != 1 && channel != 2) return status(FAIL, "频道不存在");
        int sex = channel == 1 ? 1 : 0;
        Function<List<Book>, List<Object>> js = l -> l.stream().map(b -> bookJson(b, r.user)).collect(Collectors.toList());
        List<Book> mine = new ArrayList<>();
        for (Book b : sortedByHot(books.values())) if (b.sex == sex) mine.add(b);
        List<Object> modules = new ArrayList<>();
        List<Object> bannerBooks = new ArrayList<>();
        for (Object o : bannerList(1)) {
            Map<?, ?> b = (Map<?, ?>) o;
            bannerBooks.add(m("book_id", b.get("data_id"), "book_name", b.get("book_name"), "banner_pic", b.get("banner_pic"),
                    "jump_id", b.get("jump_id")));
        }
        modules.add(module("精彩推荐", 1, 0, "banner_" + channel, "", null, Collections.singletonList(m("book_list", bannerBooks))));
        modules.add(module("头条", 2, 0, "news_" + channel, "", null,
                Collections.singletonList(m("book_list", js.apply(mine.subList(0, Math.min(3, mine.size())))))));
        int column = sex == 1 ? 501 : 502;
        JsonObject info = typeInfo(column);
        List<Book> pick = typeList(column);
        modules.add(module(info.get("name").getAsString(), 4, column, "column_" + column, "更多",
                js.apply(pick.subList(0, Math.min(4, pick.size()))), null));
        modules.add(module("为你推荐", 8, 0, "commend_" + channel, "", null, Collections.singletonList(m("book_list", js.apply(mine)))));
        modules.add(module("主编力荐", 12, column, "editor_" + channel, "更多", null, Collections.singletonList(m("type_id", column,
                "num", pick.size(), "author", info.get("author").getAsString(), "intro", info.get("intro").getAsString(),
                "author_photo", base + "/avatar/" + column + ".png", "book_list", js.apply(pick)))));
        List<Object> rankBlocks = new ArrayList<>();
        for (JsonObject o : ranks)
            if (o.get("sex").getAsInt() == sex) {
                List<Book> l = typeList(o.get("id").getAsInt());
                rankBlocks.add(m("type_id", o.get("id").getAsInt(), "block_name", o.get("name").getAsString(), "num", l.size(),
                        "book_list", js.apply(l.subList(0, Math.min(3, l.size())))));
            }
        int hotRank = ranks.get(sex == 1 ? 0 : 3).get("id").getAsInt();
        modules.add(module("排行榜", 3, hotRank, "rank_" + channel, "更多", null, rankBlocks));
        List<Object> top = js.apply(mine.subList(0, Math.min(3, mine.size())));
        for (int k = 0; k < top.size(); k++) ((Map<String, Object>) top.get(k)).put("book_position", k);
        modules.add(module("热门好书", 7, hotRank, "top_" + channel, "", top, null));
        List<Book> like = typeList(11);
        modules.add(module("猜你喜欢", 11, 11, "like_" + channel, "换一换", js.apply(like.subList(0, Math.min(3, like.size()))), null));
        List<Object> blocks = new ArrayList<>();
        for (JsonObject c : categories) {
            if (c.get("sex").getAsInt() != sex) continue;
            List<Book> l = typeList(c.get("id").getAsInt());
            blocks.add(m("type_id", c.get("id").getAsInt(), "block_name", c.get("name").getAsString(), "num", l.size(),
                    "content", l.isEmpty() ? "" : l.get(0).brief,
                    "tags", l.stream().map(b -> b.name).collect(Collectors.toList()), "book_list", js.apply(l)));
        }
        modules.add(module("分类精选", 13, 0, "block_" + channel, "", null, blocks));
        return ok(modules);
    }

    private Map<String, Object> module(String name, int type, int typeId, String stat, String right, List<Object> list,
                                       List<Object> block) {
        return m("module_name", name, "module_type", type, "type_id", typeId, "statistics_id", stat, "right_title", right,
                "subhead", "", "background", "#FFFFFF", "book_list", list, "block", block);
    }

    private static List<Integer> idList(String s) {
        List<Integer> ids = new ArrayList<>();
        for (String part : s.replace("[", "").replace("]", "").split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (!ids.contains(id)) ids.add(id);
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    private <T> Map<String, Object> page(List<T> all, int pageIndex, Function<T, Object> map) {
        int size = cfg("page_size"), p = Math.max(1, pageIndex);
        List<Object> rows = new ArrayList<>();
        for (int k = (p - 1) * size; k < Math.min(all.size(), p * size); k++) rows.add(map.apply(all.get(k)));
        return m("list", rows, "page_index", p, "total_page", (all.size() + size - 1) / size);
    }

    // ---------------------------------------------------------------- history, comments, feedback

    /** posts are stored as sent (keyed by book_id), dels and alldel remove; result is a page (newest first) of what is kept. */
    private Object history(Req r) {
        User u = need(r);
        JsonObject body = r.json != null ? r.json : new JsonObject();
        if (body.has("alldel") && !body.get("alldel").isJsonNull() && body.get("alldel").getAsInt() == 1) u.history.clear();
        if (body.has("dels") && body.get("dels").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("dels")) u.history.remove(historyKey(e.getAsJsonObject()));
        if (body.has("posts") && body.get("posts").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("posts")) {
                u.history.remove(historyKey(e.getAsJsonObject()));
                u.history.put(historyKey(e.getAsJsonObject()), e.getAsJsonObject());
            }
        List<JsonObject> list = new ArrayList<>(u.history.values());
        Collections.reverse(list);
        int p = body.has("page") && !body.get("page").isJsonNull() ? body.get("page").getAsInt() : 1;
        Map<String, Object> pg = page(list, p, o -> gson.fromJson(o, Map.class));
        return m("code", OK, "message", "成功", "result", pg.get("list"), "page_index", pg.get("page_index"),
                "total_page", pg.get("total_page"));
    }

    private static String historyKey(JsonObject o) {
        return o.has("book_id") ? o.get("book_id").getAsString() : o.toString();
    }

    private List<Comment> commentsOf(int bookId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.bookId == bookId) list.add(c);
        return list;
    }

    private Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    private static int agreeNum(Comment c) {
        return c.seedAgree + c.agreed.size();
    }

    private Map<String, Object> commentRows(List<Comment> list, User u) {
        List<Object> rows = new ArrayList<>();
        for (Comment c : list) rows.add(commentJson(c, u));
        return m("code", 200, "message", "成功", "rows", rows);
    }

    private Map<String, Object> commentJson(Comment c, User u) {
        return m("id", c.id, "book_id", c.bookId, "user_id", c.userId, "nickname", c.nickname,
                "avatar", c.avatar != null ? c.avatar : base + "/avatar/" + c.userId + ".png", "content", c.content,
                "star", c.star, "create_at", dateTime(c.at), "agree_num", agreeNum(c),
                "is_agree", u != null && c.agreed.contains(u.uid) ? 1 : 0, "sub", new ArrayList<>(c.sub));
    }

    /** Form feedback (content, contact, novels_id, chapters_id) or a JSON FeedBack (chapter error report). */
    private Object addFeedback(Req r) {
        Map<String, String> f = new HashMap<>(r.p);
        if (r.json != null) {
            JsonObject o = r.json;
            for (Map.Entry<String, JsonElement> e : r.json.entrySet())
                if (e.getValue().isJsonObject()) o = e.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getValue().isJsonPrimitive()) f.put(e.getKey(), e.getValue().getAsString());
            if (r.user == null && f.containsKey("token")) r.user = byToken.get(f.get("token"));
        }
        User u = need(r);
        String content = f.getOrDefault("content", "").trim();
        if (content.isEmpty()) return status(FAIL, "请填写反馈内容");
        int bookId = 0;
        for (String k : Arrays.asList("novels_id", "book_id", "bookId"))
            if (f.containsKey(k)) try {
                bookId = Integer.parseInt(f.get(k));
            } catch (NumberFormatException ignored) {
            }
        Book b = books.get(bookId);
        long at = now();
        feedback.add(m("uid", u.uid, "content", content, "contact", f.getOrDefault("contact", ""),
                "novels_id", bookId, "chapters_id", f.getOrDefault("chapters_id", f.getOrDefault("chapter", "0")),
                "type", f.getOrDefault("type", "1"), "create_at", at, "user_avatar", u.avatar,
                "reply", b == null ? "您好，" + u.nickname + "，您的反馈已收到，我们会尽快处理。"
                        : "您好，" + u.nickname + "，关于《" + b.name + "》的反馈已收到，我们会尽快处理。",
                "reply_at", at, "service_avatar", base + "/avatar/service.png"));
        return status(OK, "提交成功");
    }

    // ---------------------------------------------------------------- images

    /** The reader's downloadable fonts (file names under /fonts/). */
    static final List<String> FONT_FILES = Arrays.asList("fzmiaowuti.ttf", "fzxinkaiti.ttf", "fzxinshusong.ttf",
            "yapiti.ttf", "fzzhunyuanti.ttf", "huakangshaonv.ttc", "wqywmh.ttf");

    /** The font file the server holds (one real font, stubs/server/DejaVuSansMono-Oblique.ttf) under each font's name, or null. */
    private static byte[] fontFile(String name) throws IOException {
        return FONT_FILES.contains(name) ? readData("DejaVuSansMono-Oblique.ttf") : null;
    }

    /** The offline speech data (a tar.gz): one entry, bd_etts_text.dat, the characters the books' chapters use. */
    private byte[] speechData() throws IOException {
        // The archive entry is plain UTF-8 text rebuilt on each request, not synthesis voice data.
        StringBuilder text = new StringBuilder();
        books.values().stream().flatMap(b -> b.chapters.stream()).flatMapToInt(c -> String.join("", c).codePoints())
                .distinct().sorted().forEach(text::appendCodePoint);
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry entry = new TarArchiveEntry("bd_etts_text.dat");
        entry.setSize(body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(out))) {
            tar.putArchiveEntry(entry);
            tar.write(body);
            tar.closeArchiveEntry();
        }
        return out.toByteArray();
    }

    /**
     * Pictures are drawn on request as flat colour rather than served from stored artwork: a
     * cover's colour comes from its book's sex and category, an avatar's from the name's hash, and
     * every banner uses one colour. Uploads come back exactly as they were sent.
     */
    private byte[] image(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        if (path.startsWith("/upload/")) {
            try {
                return uploads.get(Integer.parseInt(name) - 1);
            } catch (RuntimeException e) {
                return null;
            }
        }
        int seed = name.hashCode();
        if (path.startsWith("/cover/")) {
            Book b = books.get(parseInt(name));
            if (b == null) return null;
            int rgb = b.sex == 1 ? 0x3F6FB5 : 0xD0648A;
            return Png.make(90, 120, rgb + (b.category % 100) * 0x141008, 0xF5F0E6);
        }
        if (path.startsWith("/banner/")) return Png.make(300, 100, 0xE8A23A, 0xFFF4DC);
        if (path.startsWith("/avatar/")) return Png.make(48, 48, 0x808080 + (seed & 0x3F3F3F), 0xFFFFFF);
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Plain PNG writer: a filled picture with a light band across its lower third. */
    static final class Png {
        static byte[] make(int w, int h, int rgb, int band) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                int c = y > h * 2 / 3 && y < h * 5 / 6 ? band : rgb;
                for (int x = 0; x < w; x++) {
                    raw.write(c >> 16 & 0xFF);
                    raw.write(c >> 8 & 0xFF);
                    raw.write(c & 0xFF);
                }
            }
            java.util.zip.Deflater d = new java.util.zip.Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
            byte[] ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array();
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            crc.update(t);
            crc.update(data);
            byte[] len = java.nio.ByteBuffer.allocate(4).putInt(data.length).array();
            out.write(len, 0, 4);
            out.write(t, 0, 4);
            out.write(data, 0, data.length);
            byte[] c = java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
            out.write(c, 0, 4);
        }
    }
}
