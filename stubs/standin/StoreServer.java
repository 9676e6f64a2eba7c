package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the store's HTTP server (the app's real hosts are never reached from a run or a
 * test). It listens on 127.0.0.1 (JDK com.sun.net.httpserver) and answers every endpoint the app
 * calls from catalog.json beside this file, computing each answer from that data and the request:
 * paging by pageIndex/pageSize, term search, category/tag/rank filters, update checks against the
 * versions sent, the client-version check against curClientVersionCode, comments and feedback
 * kept and listed, pre-download info and the generated files downloads fetch (/file/..), images
 * (/img/..), the web ad page (/cpm/..) and plain rank, message and feedback pages (/rank/.., /static/.., /feedback/..).
 * Login answers a zero coin balance; only a test's own setCoins call sets another.
 * The app is pointed at it with -Dpalmplay.server=http://127.0.0.1:PORT (see configs.UrlConfig).
 * Start it alone (from the project folder, default port 8090):
 * java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/standin/StoreServer.java [port]
 */
public class StoreServer {

    public static final int DEFAULT_PORT = 8090;

    private static final Map<String, String> KIND_TYPES = new LinkedHashMap<>();

    static {
        KIND_TYPES.put("apps", "SOFT");
        KIND_TYPES.put("songs", "MUSIC");
        KIND_TYPES.put("singers", "SINGER");
        KIND_TYPES.put("videos", "VIDEO");
        KIND_TYPES.put("books", "EBOOK");
        KIND_TYPES.put("readers", "SOFT");
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject catalog;
    /** Every item by id; each carries "detailType" (SOFT, MUSIC, SINGER, VIDEO, EBOOK). */
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private final Set<String> downloadIDs = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private volatile int coins;
    private volatile int thirdAdCount;

    public StoreServer(int port) throws IOException {
        catalog = loadCatalog();
        for (Map.Entry<String, String> kind : KIND_TYPES.entrySet()) {
            for (JsonElement e : catalog.getAsJsonArray(kind.getKey())) {
                JsonObject item = e.getAsJsonObject();
                String id = item.has("itemID") ? str(item, "itemID") : str(item, "singerID");
                item.addProperty("itemID", id);
                item.addProperty("detailType", kind.getValue());
                item.addProperty("iconUrl", "{base}/img/" + id + ".png");
                item.addProperty("imgUrl", "{base}/img/" + id + ".png");
                if (!"singers".equals(kind.getKey())) {
                    item.addProperty("downloadUrl", "{base}/file/" + id + fileSuffix(item));
                }
                items.put(id, item);
            }
        }
        for (JsonElement e : catalog.getAsJsonArray("singers")) {
            e.getAsJsonObject().addProperty("singerBanner", "{base}/img/banner_" + str(e.getAsJsonObject(), "singerID") + ".png");
        }
        for (JsonElement e : catalog.getAsJsonArray("songs")) {
            JsonObject singer = items.get(str(e.getAsJsonObject(), "singerID"));
            e.getAsJsonObject().addProperty("singer", singer == null ? "" : str(singer, "name"));
        }
        for (JsonElement e : catalog.getAsJsonArray("comments")) {
            comments.add(e.getAsJsonObject());
        }
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StoreServer storeServer = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        storeServer.start();
        System.out.println("Store stand-in on " + storeServer.getBaseUrl()
                + " (run the app with -Dpalmplay.server=" + storeServer.getBaseUrl() + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Coin balance that login and startup report; 0 (unpaid) unless a test sets another. */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    /** Parameters of every request received on path (e.g. "/6.3/startup/" or an image's), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : list;
    }

    private static JsonObject loadCatalog() throws IOException {
        InputStream in = StoreServer.class.getResourceAsStream("catalog.json");
        if (in == null) {
            File file = new File(System.getProperty("palmplay.catalog", "stubs/standin/catalog.json"));
            in = Files.newInputStream(file.toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseInto(params, exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseInto(params, new String(body, StandardCharsets.UTF_8));
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/")) {
                received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(params);
                send(exchange, 200, "image/png", image(path));
                return;
            }
            if (path.startsWith("/cpm/")) {
                send(exchange, 200, "text/html; charset=utf-8", cpmPage(base));
                return;
            }
            if (path.startsWith("/rank/") || path.startsWith("/feedback/") || path.startsWith("/static/")) {
                byte[] page = webPage(path);
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
                return;
            }
            if (path.startsWith("/file/")) {
                byte[] file = file(path.substring("/file/".length()));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            String route = path.endsWith("/") || path.endsWith(".php") ? path : path + "/";
            Function<Map<String, String>, Object> handler = routes.get(route);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            received.computeIfAbsent(route, k -> new CopyOnWriteArrayList<>()).add(params);
            Object answer = handler.apply(params);
            String text = answer instanceof String ? (String) answer : gson.toJson((JsonElement) answer);
            send(exchange, 200, "application/json; charset=utf-8",
                    text.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseInto(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void addRoutes() {
        routes.put("/6.3/startup/", p -> {
            JsonObject o = clientVersionIfNewer(p);
            o.add("tab", catalog.get("startupTabs"));
            o.add("loginData", login(p));
            o.addProperty("persionalAd", "F");
            o.add("downloadList", new JsonArray());
            startupOffers(o);
            return o;
        });
        routes.put("/6.3/login/", this::login);
        routes.put("/6.7/ad_list/", p -> catalog.get("ads"));
        routes.put("/6.3/sys/check_client_version/", p -> {
            JsonObject o = clientVersionIfNewer(p);
            return o.size() > 0 ? o : status(1, "already the latest version");
        });
        routes.put("/6.3/sys/check_version/", this::checkUpdates);
        routes.put("/6.3/featured/", this::featured);
        routes.put("/6.3/category/", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : catalog.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (matches(p.get("category"), str(c, "category"))) {
                    JsonObject out = c.deepCopy();
                    out.addProperty("imgUrl", "{base}/img/" + str(c, "categoryID") + ".png");
                    out.add("tagList", tags(c.getAsJsonArray("tagIDs"), str(c, "categoryID")));
                    list.add(out);
                }
            }
            JsonObject o = new JsonObject();
            o.add("categoryList", list);
            JsonObject banners = catalog.getAsJsonObject("categoryBanners");
            o.add("adList", banners != null && banners.has(String.valueOf(p.get("category")))
                    ? banners.get(String.valueOf(p.get("category"))) : new JsonArray());
            return o;
        });
        routes.put("/6.3/category/list/", p -> {
            JsonObject o = page(select("apps", i -> str(i, "categoryID").equals(p.get("categoryID"))
                    && (empty(p.get("tagID")) || has(i.getAsJsonArray("tagIDs"), p.get("tagID")))), p, 24);
            o.addProperty("itemType", "SOFT");
            JsonObject category = find("categories", "categoryID", p.get("categoryID"));
            if (category != null) {
                o.addProperty("name", str(category, "name"));
            }
            return o;
        });
        routes.put("/6.3/hot/", p -> {
            JsonObject o = page(byDownloads(select("apps", i -> matches(p.get("category"), str(i, "category")))), p, 24);
            o.addProperty("itemType", "SOFT");
            return o;
        });
        routes.put("/6.3/new/", p -> {
            JsonObject o = page(select("apps", i -> matches(p.get("category"), str(i, "category"))
                    && newSort(i.get("days").getAsInt()).equalsIgnoreCase(String.valueOf(p.get("sortType")))), p, 24);
            o.addProperty("itemType", "SOFT");
            return o;
        });
        routes.put("/6.8/new/sort_list/", p -> {
            JsonObject o = new JsonObject();
            o.add("threeDayList", select("apps", i -> matches(p.get("category"), str(i, "category")) && newSort(i.get("days").getAsInt()).equals("3DAY")));
            o.add("sevenDayList", select("apps", i -> matches(p.get("category"), str(i, "category")) && newSort(i.get("days").getAsInt()).equals("7DAY")));
            o.add("furtherList", select("apps", i -> matches(p.get("category"), str(i, "category")) && newSort(i.get("days").getAsInt()).equals("FURTHER")));
            return o;
        });
        routes.put("/6.3/rank/", p -> {
            JsonObject rank = find("ranks", "rankID", p.get("rankID"));
            if (rank == null) {
                return status(-506, "no such rank");
            }
            JsonObject o = page(byIds(rank.getAsJsonArray("items")), p, 24);
            o.addProperty("itemType", str(rank, "itemType"));
            o.addProperty("name", str(rank, "name"));
            return o;
        });
        routes.put("/6.3/detail/", this::detail);
        routes.put("/6.4/detail/", this::detail);
        routes.put("/6.7/tag/", p -> {
            JsonObject app = items.get(p.get("itemID"));
            JsonObject o = new JsonObject();
            o.add("tagList", app == null || !app.has("tagIDs") ? new JsonArray() : tags(app.getAsJsonArray("tagIDs"), str(app, "categoryID")));
            return o;
        });
        routes.put("/6.7/tag/list/", p -> {
            JsonObject o = page(select("apps", i -> has(i.getAsJsonArray("tagIDs"), p.get("tagID"))), p, 10);
            o.addProperty("itemType", "SOFT");
            JsonObject tag = find("tags", "tagID", p.get("tagID"));
            o.addProperty("name", tag == null ? "" : str(tag, "name"));
            return o;
        });
        routes.put("/6.3/recommend/", p -> {
            JsonObject o = new JsonObject();
            o.add("itemList", related(p.get("itemID"), 8));
            return o;
        });
        routes.put("/6.4/download_recommend/", p -> {
            JsonObject o = new JsonObject();
            o.add("itemList", empty(p.get("itemID")) ? first(byDownloads(select("apps", i -> true)), 8) : related(p.get("itemID"), 8));
            return o;
        });
        routes.put("/6.3/recommend_install/", p -> {
            JsonObject o = new JsonObject();
            o.addProperty("title", "Must-have apps");
            o.add("itemList", first(byDownloads(select("apps", i -> true)), 8));
            return o;
        });
        routes.put("/6.3/comment_list/", p -> {
            JsonObject o = page(commentsOf(p.get("itemID")), p, 10);
            o.add("comment", o.remove("itemList"));
            return o;
        });
        routes.put("/user/6.3/issue_comment/", p -> {
            if (!sessions.contains(String.valueOf(p.get("sessionID")))) {
                return status(-1, "login first");
            }
            if (!items.containsKey(p.get("itemID")) || (empty(p.get("comment")) && empty(p.get("star")))) {
                return status(1, "nothing to comment");
            }
            JsonObject c = new JsonObject();
            c.addProperty("itemID", p.get("itemID"));
            c.addProperty("commentUserName", "user" + Math.abs(String.valueOf(p.get("imei")).hashCode() % 10000));
            c.addProperty("content", p.containsKey("comment") ? p.get("comment") : "");
            c.addProperty("star", empty(p.get("star")) ? 0 : Integer.parseInt(p.get("star")));
            c.addProperty("commentDate", String.valueOf(System.currentTimeMillis()));
            c.addProperty("model", p.get("ua"));
            comments.add(c);
            return status(0, "comment published");
        });
        routes.put("/6.4/pre_download/", this::preDownload);
        routes.put("/6.3/finish_download/", p -> downloadIDs.contains(String.valueOf(p.get("downloadID"))) ? status("0", "ok") : status("1", "unknown downloadID"));
        routes.put("/6.3/setup/", p -> downloadIDs.contains(String.valueOf(p.get("downloadID"))) ? status("0", "ok") : status("1", "unknown downloadID"));
        routes.put("/6.3/search/", p -> {
            String type = searchType(p.get("category"));
            JsonObject o = page(select(kindOf(type), i -> contains(i, p.get("term"))), p, 24);
            o.addProperty("itemType", type);
            return o;
        });
        routes.put("/6.4/search_page_rank/", p -> {
            String type = searchType(p.get("category"));
            JsonObject o = page(byDownloads(select(kindOf(type), i -> true)), p, 24);
            o.addProperty("itemType", type);
            return o;
        });
        routes.put("/6.4/real_search/", p -> {
            JsonArray found = byDownloads(select(kindOf(searchType(p.get("category"))), i -> contains(i, p.get("term"))));
            JsonObject o = new JsonObject();
            if (found.size() > 0) {
                o.add("item", found.get(0));
            }
            JsonArray terms = new JsonArray();
            for (JsonElement e : found) {
                terms.add(str(e.getAsJsonObject(), "name"));
            }
            o.add("termList", terms);
            return o;
        });
        routes.put("/6.3/search_page/", p -> {
            JsonElement words = catalog.getAsJsonObject("hotWords").get(searchType(p.get("category")));
            return words == null ? new JsonArray() : words;
        });
        routes.put("/6.4/fun/tab/", p -> tabs("funTabs"));
        routes.put("/6.7/video/tab/", p -> tabs("videoTabs"));
        routes.put("/6.3/fun/music/", p -> {
            JsonObject o = page(byDownloads(select("songs", i -> true)), p, 24);
            o.add("singerList", first(select("singers", i -> true), 8));
            o.add("bannerList", new JsonArray());
            o.addProperty("total", catalog.getAsJsonArray("songs").size());
            return o;
        });
        routes.put("/6.3/fun/music/singer/", p -> {
            JsonObject o = page(select("singers", i -> (empty(p.get("hotKey"))
                    || str(i, "idxChar").equalsIgnoreCase(p.get("hotKey")) || contains(i, p.get("hotKey")))
                    && (empty(p.get("term")) || contains(i, p.get("term")))), p, 24);
            o.add("singerList", o.remove("itemList"));
            o.add("adList", new JsonArray());
            return o;
        });
        routes.put("/6.3/fun/music/song/", p -> {
            JsonObject singer = items.get(p.get("singerID"));
            JsonArray songs = select("songs", i -> str(i, "singerID").equals(p.get("singerID")));
            JsonObject o = page(songs, p, 24);
            o.addProperty("total", songs.size());
            if (singer != null) {
                o.addProperty("singerName", str(singer, "name"));
                o.addProperty("singerBanner", str(singer, "singerBanner"));
            }
            return o;
        });
        routes.put("/6.3/try_click/", p -> {
            JsonObject item = items.get(p.get("itemID"));
            if (item == null || !item.has("downloadUrl")) {
                return status(-506, "no such item");
            }
            JsonObject o = new JsonObject();
            o.addProperty("shortUrl", "{base}/file/try_" + str(item, "itemID") + fileSuffix(item));
            o.addProperty("sourceSize", item.get("size").getAsLong() / 2);
            return o;
        });
        routes.put("/6.3/fun/video/", p -> {
            JsonArray categories = new JsonArray();
            for (JsonElement e : catalog.getAsJsonArray("videoCategories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.add("itemList", select("videos", i -> str(i, "categoryID").equals(str(c, "categoryID"))));
                categories.add(c);
            }
            JsonObject o = page(categories, p, 24);
            o.add("categoryList", o.remove("itemList"));
            o.add("bannerList", new JsonArray());
            return o;
        });
        routes.put("/6.3/fun/video/list/", p -> {
            JsonObject o = page(select("videos", i -> str(i, "categoryID").equals(p.get("categoryID"))
                    && (empty(p.get("subCategoryID")) || str(i, "subCategoryID").equals(p.get("subCategoryID")))), p, 24);
            JsonObject category = find("videoCategories", "categoryID", p.get("categoryID"));
            o.add("subCategoryList", category == null ? new JsonArray() : category.get("subCategoryList"));
            o.add("adList", new JsonArray());
            return o;
        });
        routes.put("/6.3/fun/ebook/", p -> {
            JsonObject o = page(byDownloads(select("books", i -> true)), p, 36);
            o.add("bannerList", new JsonArray());
            o.add("readerList", catalog.get("readers"));
            return o;
        });
        routes.put("/6.3/fun/ebook/reader/", p -> {
            JsonObject o = new JsonObject();
            o.add("readerList", catalog.get("readers"));
            return o;
        });
        routes.put("/6.5/suscribe/", p -> {
            if (!items.containsKey(p.get("suscribeID")) && !upcoming(p.get("suscribeID"))) {
                return status("-1", "nothing to subscribe");
            }
            return subscriptions.add(p.get("suscribeID")) ? status("0", "subscribed") : status("1", "already subscribed");
        });
        routes.put("/6.5/tips/", p -> catalog.get("events"));
        routes.put("/6.3/sys/sysMsg/", this::systemMessages);
        routes.put("/6.3/sys/feedback/", p -> {
            if (empty(p.get("content"))) {
                return status(1, "empty feedback");
            }
            Map<String, String> kept = new LinkedHashMap<>(p);
            kept.put("time", String.valueOf(System.currentTimeMillis()));
            feedback.add(kept);
            return status(0, "thanks for your feedback");
        });
        routes.put("/6.6/clean_cache/", p -> {
            JsonObject o = page(catalog.getAsJsonArray("cleanCache"), p, 50);
            o.add("dataList", o.remove("itemList"));
            return o;
        });
        routes.put("/6.6/clean_recommend/", p -> {
            JsonObject o = new JsonObject();
            o.addProperty("itemType", "SOFT");
            o.add("itemList", first(byDownloads(select("apps", i -> true)), 4));
            return o;
        });
        routes.put("/6.3/upload_client_record/", p -> {
            if (empty(p.get("data"))) {
                return status(1, "no data");
            }
            return status(0, "ok");
        });
        routes.put("/6.3/banner_third_ad/", p -> {
            JsonArray apps = byDownloads(select("apps", i -> true));
            JsonObject app = apps.get(thirdAdCount++ % apps.size()).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("itemType", "ITEM");
            o.addProperty("detailType", "SOFT");
            o.addProperty("itemData", str(app, "itemID"));
            o.addProperty("bannerUrl", "{base}/img/banner_" + str(app, "itemID") + ".png");
            return o;
        });
    }

    /** Whether id is an upcoming app offered for subscription in the featured data. */
    private boolean upcoming(String id) {
        for (Map.Entry<String, JsonElement> tab : catalog.getAsJsonObject("featured").entrySet()) {
            for (JsonElement e : tab.getValue().getAsJsonArray()) {
                JsonObject data = e.getAsJsonObject().getAsJsonObject("rankData");
                if ("SUSCRIBE".equals(str(e.getAsJsonObject(), "rankType")) && data != null && str(data, "suscribeID").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject login(Map<String, String> p) {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        JsonObject o = new JsonObject();
        o.addProperty("uid", "u" + Math.abs(String.valueOf(p.get("imei")).hashCode()));
        o.addProperty("sessionID", session);
        o.addProperty("coin", coins);
        return o;
    }

    private JsonObject clientVersionIfNewer(Map<String, String> p) {
        JsonObject client = catalog.getAsJsonObject("client");
        int cur = empty(p.get("curClientVersionCode")) ? 0 : Integer.parseInt(p.get("curClientVersionCode"));
        JsonObject o = new JsonObject();
        if (client.get("versionCode").getAsInt() > cur) {
            String name = "client-" + client.get("versionCode").getAsInt() + ".apk";
            o = client.deepCopy();
            o.addProperty("downloadUrl", "{base}/file/" + name);
            o.addProperty("md5", md5(generated(name, client.get("size").getAsInt())));
        }
        return o;
    }

    private JsonObject checkUpdates(Map<String, String> p) {
        JsonArray updates = new JsonArray();
        JsonElement sent = empty(p.get("itemList")) ? new JsonArray() : JsonParser.parseString(p.get("itemList"));
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject installed = e.getAsJsonObject();
            for (JsonElement a : catalog.getAsJsonArray("apps")) {
                JsonObject app = a.getAsJsonObject();
                if (str(app, "packageName").equals(str(installed, "packageName"))
                        && app.get("version").getAsInt() > installed.get("version").getAsInt()) {
                    JsonObject u = app.deepCopy();
                    u.addProperty("md5", md5(file(str(app, "itemID") + ".apk")));
                    u.addProperty("downloadVisible", "T");
                    u.addProperty("downloadNetType", "1");
                    updates.add(u);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("updateList", updates);
        return o;
    }

    private JsonObject featured(Map<String, String> p) {
        JsonArray entries = catalog.getAsJsonObject("featured").getAsJsonArray(String.valueOf(p.get("category")).toUpperCase());
        JsonArray ranks = new JsonArray();
        for (JsonElement e : entries == null ? new JsonArray() : entries) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("rankType", str(entry, "rankType"));
            if (entry.has("rankData")) {
                out.add("rankData", entry.get("rankData"));
            } else {
                JsonObject data = rankData(str(entry, "rankID"));
                data.addProperty("style", str(entry, "style"));
                out.add("rankData", data);
            }
            ranks.add(out);
        }
        JsonObject o = page(ranks, p, 24);
        o.add("rankList", o.remove("itemList"));
        o.addProperty("model", p.get("category"));
        JsonObject banners = catalog.getAsJsonObject("featuredBanners");
        if (banners != null && banners.has(String.valueOf(p.get("category")).toUpperCase())) {
            o.add("bannerList", banners.get(String.valueOf(p.get("category")).toUpperCase()));
        }
        return o;
    }

    /** A rank's data as lists carry it: rankID, name, itemType and the rank's items in order. */
    private JsonObject rankData(String rankID) {
        JsonObject rank = find("ranks", "rankID", rankID);
        JsonObject data = new JsonObject();
        data.addProperty("rankID", str(rank, "rankID"));
        data.addProperty("name", str(rank, "name"));
        data.addProperty("itemType", str(rank, "itemType"));
        data.add("itemList", byIds(rank.getAsJsonArray("items")));
        return data;
    }

    /**
     * The startup answer's offers from the catalog's "startup" entry: the splash image ad (its image
     * under /img/), the splash web ad page, the floating-ball panel's recommendation (a rank's list,
     * handed over as JSON text) and the toolbar notification's operate button (a rank's page).
     */
    private void startupOffers(JsonObject o) {
        JsonObject startup = catalog.getAsJsonObject("startup");
        JsonObject ad = startup.getAsJsonObject("showAd").deepCopy();
        ad.addProperty("imgUrl", "{base}/img/" + str(ad, "id") + ".png");
        o.add("showAd", ad);
        o.addProperty("showWebViewAd", "{base}/cpm/" + str(startup, "showWebViewAd"));
        JsonObject suspend = startup.getAsJsonObject("suspendRecommend");
        JsonObject list = rankData(str(suspend, "rankID"));
        JsonObject recommend = new JsonObject();
        recommend.addProperty("name", str(list, "name"));
        recommend.addProperty("type", str(suspend, "type"));
        recommend.addProperty("data", gson.toJson(list));
        o.add("suspendRecommend", recommend);
        JsonObject notice = startup.getAsJsonObject("noticeBarOperate");
        JsonObject operate = new JsonObject();
        operate.addProperty("name", str(find("ranks", "rankID", str(notice, "rankID")), "name"));
        operate.addProperty("iconUrl", "{base}/img/" + str(notice, "rankID") + ".png");
        operate.addProperty("url", "{base}/rank/" + str(notice, "rankID"));
        operate.addProperty("browserType", str(notice, "browserType"));
        o.add("noticeBarOperate", operate);
    }

    /**
     * Plain pages: a rank's items (/rank/ID), the page a system message links to (/static/..) and the feedback form
     * of an item (/feedback/ID); null when unknown.
     */
    private byte[] webPage(String path) {
        String id = path.substring(path.indexOf('/', 1) + 1);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body>");
        if (path.startsWith("/rank/")) {
            JsonObject rank = find("ranks", "rankID", id);
            if (rank == null) {
                return null;
            }
            html.append("<h1>").append(str(rank, "name")).append("</h1><ol>");
            for (JsonElement e : byIds(rank.getAsJsonArray("items"))) {
                html.append("<li>").append(str(e.getAsJsonObject(), "name")).append("</li>");
            }
            html.append("</ol>");
        } else if (path.startsWith("/static/")) {
            JsonObject message = null;
            for (JsonElement e : catalog.getAsJsonArray("messages")) {
                JsonObject ext = e.getAsJsonObject().getAsJsonObject("extJson");
                if (ext != null && ext.has("url") && str(ext, "url").endsWith(path)) {
                    message = e.getAsJsonObject();
                }
            }
            if (message == null) {
                return null;
            }
            html.append("<h1>").append(str(message, "title")).append("</h1><p>").append(str(message, "content")).append("</p>");
        } else {
            JsonObject item = items.get(id);
            if (item == null) {
                return null;
            }
            html.append("<h1>").append(str(item, "name")).append("</h1><form method=\"post\" action=\"/6.3/sys/feedback/\">")
                    .append("<input type=\"hidden\" name=\"itemID\" value=\"").append(id).append("\">")
                    .append("<textarea name=\"content\"></textarea><input type=\"submit\"></form>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The CPM web ad page (/cpm/..): the most downloaded apps, each opening its detail page through the app's "cpmAd" bridge. */
    private byte[] cpmPage(String base) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><script>function clickFun(){document.links[0].click();}</script>");
        for (JsonElement e : first(byDownloads(select("apps", i -> true)), 3)) {
            JsonObject app = e.getAsJsonObject();
            html.append("<a href=\"javascript:cpmAd.goToAppDetailPage('").append(str(app, "itemID")).append("','")
                    .append(str(app, "name")).append("','").append(str(app, "iconUrl").replace("{base}", base))
                    .append("','Cpm_Ad')\">").append(str(app, "name")).append("</a>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject detail(Map<String, String> p) {
        JsonObject item = items.get(p.get("itemID"));
        if (item == null && !empty(p.get("packageName"))) {
            item = find("apps", "packageName", p.get("packageName"));
        }
        if (item == null) {
            return status(-506, "content expired");
        }
        JsonObject detail = item.deepCopy();
        String id = str(item, "itemID");
        JsonArray shots = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            shots.add("{base}/img/shot_" + id + "_" + i + ".png");
        }
        detail.add("screenshot", shots);
        detail.add("smallScreenshot", shots);
        JsonArray recent = first(commentsOf(id), 4);
        detail.add("comment", recent);
        detail.addProperty("hasComment", recent.size() > 0 ? "T" : "F");
        if (item.has("tagIDs")) {
            detail.add("tagList", tags(item.getAsJsonArray("tagIDs"), str(item, "categoryID")));
        }
        // video and book pages show the recommendations the detail brings (app pages ask /6.3/recommend/)
        if ("VIDEO".equals(str(item, "detailType")) || "EBOOK".equals(str(item, "detailType"))) {
            detail.add("recommendList", related(id, 8));
        }
        detail.addProperty("feedbackUrl", "{base}/feedback/" + id);
        JsonObject o = new JsonObject();
        o.addProperty("detailType", str(item, "detailType"));
        o.add("detail", detail);
        return o;
    }

    private JsonObject preDownload(Map<String, String> p) {
        JsonObject item = items.get(p.get("itemID"));
        if (item == null && !empty(p.get("packageName"))) {
            item = find("apps", "packageName", p.get("packageName"));
        }
        if (item == null || !item.has("downloadUrl")) {
            return status(-506, "content expired");
        }
        String fileName = str(item, "itemID") + fileSuffix(item);
        String downloadID = "d" + (downloadIDs.size() + 1) + "_" + str(item, "itemID");
        downloadIDs.add(downloadID);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"itemID", "packageName", "name", "iconUrl", "downloadUrl", "version", "versionName"}) {
            if (item.has(key)) {
                o.add(key, item.get(key));
            }
        }
        o.addProperty("itemType", str(item, "detailType"));
        o.addProperty("sourceSize", item.get("size").getAsLong());
        o.addProperty("downloadID", downloadID);
        o.addProperty("md5", md5(file(fileName)));
        return o;
    }

    private JsonObject systemMessages(Map<String, String> p) {
        long after = empty(p.get("curMsgID")) ? 0 : Long.parseLong(p.get("curMsgID"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("messages")) {
            all.add(e.getAsJsonObject());
        }
        int n = catalog.getAsJsonArray("messages").size();
        for (Map<String, String> f : feedback) {
            JsonObject reply = new JsonObject();
            reply.addProperty("msgID", String.valueOf(++n));
            reply.addProperty("cmd", "CMD_NOTIFY");
            reply.addProperty("type", "REPLY");
            reply.addProperty("category", "FEEDBACK_REPLY");
            reply.addProperty("title", "Reply to your feedback");
            reply.addProperty("subTitle", f.get("content"));
            reply.addProperty("content", "Thank you, we have read: " + f.get("content"));
            reply.addProperty("time", Long.parseLong(f.get("time")));
            all.add(reply);
        }
        JsonArray list = new JsonArray();
        long max = after;
        for (JsonObject m : all) {
            long id = Long.parseLong(str(m, "msgID"));
            if (id > after) {
                JsonObject out = m.deepCopy();
                out.addProperty("iconUrl", "{base}/img/msg_" + id + ".png");
                JsonObject rank = out.has("extJson") ? find("ranks", "rankID", str(out.getAsJsonObject("extJson"), "rankID")) : null;
                if (rank != null) {
                    out.getAsJsonObject("extJson").addProperty("rankName", str(rank, "name"));
                    out.getAsJsonObject("extJson").addProperty("detailType", str(rank, "itemType"));
                }
                list.add(out);
                max = Math.max(max, id);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("curMsgID", String.valueOf(max));
        o.addProperty("zone", "GMT");
        o.add("msgList", list);
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    private JsonObject tabs(String key) {
        JsonObject o = new JsonObject();
        o.add("tabData", catalog.get(key));
        return o;
    }

    /** pageIndex/pageSize window of all: {itemList, pageIndex, pageSum, isPageLast}. */
    private static JsonObject page(JsonArray all, Map<String, String> p, int defaultSize) {
        int index = empty(p.get("pageIndex")) ? 0 : Math.max(0, Integer.parseInt(p.get("pageIndex")));
        int size = empty(p.get("pageSize")) ? defaultSize : Math.max(1, Integer.parseInt(p.get("pageSize")));
        JsonArray window = new JsonArray();
        for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) {
            window.add(all.get(i));
        }
        int sum = (all.size() + size - 1) / size;
        JsonObject o = new JsonObject();
        o.add("itemList", window);
        o.addProperty("pageIndex", index);
        o.addProperty("pageSum", sum);
        o.addProperty("isPageLast", index + 1 >= sum);
        return o;
    }

    private JsonArray select(String kind, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(kind)) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonArray byIds(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            if (items.containsKey(id.getAsString())) {
                out.add(items.get(id.getAsString()));
            }
        }
        return out;
    }

    private static JsonArray byDownloads(JsonArray list) {
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        sorted.sort(Comparator.comparingLong((JsonElement e) -> downloads(e.getAsJsonObject())).reversed());
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    private static long downloads(JsonObject item) {
        return item.has("downloadCount") ? Long.parseLong(str(item, "downloadCount")) : 0;
    }

    private static JsonArray first(JsonArray list, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(n, list.size()); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** Items of the same kind as itemID (same category first), without itemID itself. */
    private JsonArray related(String itemID, int n) {
        JsonObject item = items.get(itemID);
        if (item == null) {
            return new JsonArray();
        }
        String kind = kindOf(str(item, "detailType"));
        JsonArray same = select(kind, i -> !str(i, "itemID").equals(itemID) && str(i, "category").equals(str(item, "category")));
        JsonArray others = select(kind, i -> !str(i, "itemID").equals(itemID) && !str(i, "category").equals(str(item, "category")));
        same.addAll(byDownloads(others));
        return first(same, n);
    }

    private JsonArray commentsOf(String itemID) {
        JsonArray out = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (str(comments.get(i), "itemID").equals(itemID)) {
                out.add(comments.get(i));
            }
        }
        return out;
    }

    private JsonArray tags(JsonArray tagIDs, String categoryID) {
        JsonArray out = new JsonArray();
        for (JsonElement id : tagIDs) {
            JsonObject tag = find("tags", "tagID", id.getAsString());
            if (tag != null) {
                JsonObject t = tag.deepCopy();
                t.addProperty("categoryID", categoryID);
                out.add(t);
            }
        }
        return out;
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonElement e : catalog.getAsJsonArray(kind)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String kindOf(String detailType) {
        for (Map.Entry<String, String> kind : KIND_TYPES.entrySet()) {
            if (kind.getValue().equals(detailType)) {
                return kind.getKey();
            }
        }
        return "apps";
    }

    private static String searchType(String category) {
        return category == null || !KIND_TYPES.containsValue(category) ? "SOFT" : category;
    }

    private static String newSort(int days) {
        return days <= 3 ? "3DAY" : days <= 7 ? "7DAY" : "FURTHER";
    }

    /** An empty or unknown filter (e.g. SOFT or HOME for apps and games) matches everything. */
    private static boolean matches(String filter, String value) {
        return empty(filter) || !("APP".equalsIgnoreCase(filter) || "GAME".equalsIgnoreCase(filter)) || filter.equalsIgnoreCase(value);
    }

    private static boolean contains(JsonObject item, String term) {
        if (empty(term)) {
            return false;
        }
        String t = term.toLowerCase();
        for (String key : new String[]{"name", "packageName", "singer", "author"}) {
            if (item.has(key) && str(item, key).toLowerCase().contains(t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject status(Object code, String desc) {
        JsonObject o = new JsonObject();
        if (code instanceof Number) {
            o.addProperty("code", (Number) code);
        } else {
            o.addProperty("code", String.valueOf(code));
        }
        o.addProperty("desc", desc);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- generated files

    private static String fileSuffix(JsonObject item) {
        switch (str(item, "detailType")) {
            case "MUSIC":
                return ".mp3";
            case "VIDEO":
                return ".mp4";
            case "EBOOK":
                return "." + str(item, "format").toLowerCase();
            default:
                return ".apk";
        }
    }

    /** Bytes of a file a download fetches: the item's size (half for a try_ file), or null. */
    private byte[] file(String name) {
        JsonObject client = catalog.getAsJsonObject("client");
        if (name.equals("client-" + client.get("versionCode").getAsInt() + ".apk")) {
            return generated(name, client.get("size").getAsInt());
        }
        boolean trial = name.startsWith("try_");
        String id = (trial ? name.substring(4) : name).replaceFirst("\\.[^.]*$", "");
        JsonObject item = items.get(id);
        if (item == null || !item.has("downloadUrl") || !name.endsWith(fileSuffix(item))) {
            return null;
        }
        int size = item.get("size").getAsInt();
        return generated(name, trial ? size / 2 : size);
    }

    private static byte[] generated(String name, int size) {
        byte[] data = new byte[size];
        new Random(name.hashCode()).nextBytes(data);
        return data;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
