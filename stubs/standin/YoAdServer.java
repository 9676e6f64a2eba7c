package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the YoAds ad server (JDK only), on 127.0.0.1. The SDK's AdApi reaches it through
 * the system property "yoads.server" (set it to url()); tests and the start run start it, the app
 * never does. Every ad request is answered with an ad made from it: its page, images, styles and
 * script, and the landing page it jumps to, are served here too. Reports are answered and kept.
 * A test's own call to setFill(false) makes it answer "no fill".
 */
public class YoAdServer {
    private static final String[] TYPE_NAMES = {"interstitial", "banner", "native"};

    private final HttpServer server;
    private final List<URI> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> ads = new ConcurrentHashMap<>();
    private final List<Map<String, String>> made = new CopyOnWriteArrayList<>();
    private final AtomicInteger count = new AtomicInteger();
    private volatile boolean fill = true;

    private YoAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in; port 0 picks a free one. */
    public static YoAdServer start(int port) throws IOException {
        return new YoAdServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /** The ads made so far, in order: adId, adPageUrl, adJumpUrl, adName, rawTitle, ... */
    public List<Map<String, String>> ads() {
        return new ArrayList<>(made);
    }

    /** The requests received so far, in order. */
    public List<URI> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String[] path = uri.getPath().split("/");
        Map<String, String> query = query(uri.getRawQuery());
        try {
            if (uri.getPath().equals("/ad/request")) {
                send(exchange, 200, "application/json", adResponse(query).getBytes(StandardCharsets.UTF_8));
            } else if (uri.getPath().equals("/ad/report")) {
                send(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 4 && path[2].equals("page") && ads.containsKey(path[3])) {
                send(exchange, 200, "text/html", page(ads.get(path[3])).getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 4 && path[2].equals("jump") && ads.containsKey(path[3])) {
                String html = "<html><body><h1>" + ads.get(path[3]).get("rawTitle") + "</h1></body></html>";
                send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 5 && path[2].equals("res") && ads.containsKey(path[3])) {
                resource(exchange, ads.get(path[3]), path[4]);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private String adResponse(Map<String, String> query) {
        if (!fill) {
            return "{\"code\":1,\"msg\":\"no fill\"}";
        }
        int type = parseInt(query.get("type"));
        String typeName = type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "ad";
        String channel = query.get("channel");
        String id = "yo" + count.incrementAndGet();
        String base = url() + "/ad/";
        Map<String, String> ad = new LinkedHashMap<>();
        ad.put("adId", id);
        ad.put("adPageUrl", base + "page/" + id);
        ad.put("adJumpUrl", base + "jump/" + id);
        ad.put("adName", channel + "-" + typeName + "-" + id);
        ad.put("isRaw", String.valueOf(type == 2));
        ad.put("rawInnerImage", base + "res/" + id + "/image.png");
        ad.put("rawIcon", base + "res/" + id + "/icon.png");
        ad.put("rawTitle", "YoAds " + typeName + " " + id + " for " + channel);
        ad.put("rawDesc", "A " + typeName + " ad for " + query.get("pkg") + " on Android " + query.get("os"));
        ad.put("type", String.valueOf(type));
        ad.put("size", query.containsKey("size") ? query.get("size") : type == 1 ? "320,50" : "720,1280");
        ads.put(id, ad);
        made.add(ad);
        StringBuilder json = new StringBuilder("{\"code\":0,\"ad\":{");
        for (String key : new String[]{"adId", "adPageUrl", "adJumpUrl", "adName", "isRaw", "rawInnerImage", "rawIcon", "rawTitle", "rawDesc"}) {
            String value = ad.get(key);
            json.append('"').append(key).append("\":")
                    .append(key.equals("isRaw") ? value : "\"" + escape(value) + "\"").append(',');
        }
        json.setCharAt(json.length() - 1, '}');
        return json.append('}').toString();
    }

    /** The ad page: its script tells the SDK of the show, and of clicks on the ad or its close button. */
    private String page(Map<String, String> ad) {
        String id = ad.get("adId");
        String viewType = "1".equals(ad.get("type")) ? "1" : "0";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<link rel=\"stylesheet\" href=\"../res/" + id + "/style.css\">"
                + "<script src=\"../res/" + id + "/ad.js\"></script></head><body>"
                + "<a id=\"ad\" onclick=\"android.onYoAdViewClick('" + id + "', " + viewType + ")\">"
                + "<img src=\"../res/" + id + "/image.png\"><p>" + ad.get("rawTitle") + "</p></a>"
                + "<button id=\"close\" onclick=\"android.onYoAdViewCloseClick('" + id + "', " + viewType + ")\">x</button>"
                + "</body></html>";
    }

    private void resource(HttpExchange exchange, Map<String, String> ad, String name) throws IOException {
        String[] size = ad.get("size").split(",");
        int width = parseInt(size[0]);
        int height = size.length > 1 ? parseInt(size[1]) : width;
        if (name.equals("style.css")) {
            String css = "body{margin:0}#ad img{width:100%;max-width:" + width + "px;height:auto}"
                    + "#close{position:absolute;top:4px;right:4px}";
            send(exchange, 200, "text/css", css.getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("ad.js")) {
            String js = "function onYoAdShow(){android.onYoAdShow('adId=" + ad.get("adId") + "&adName="
                    + ad.get("adName") + "');}";
            send(exchange, 200, "application/javascript", js.getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("image.png") || name.equals("icon.png")) {
            int w = name.equals("icon.png") ? 64 : Math.max(width, 1);
            int h = name.equals("icon.png") ? 64 : Math.max(height, 1);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(ad.get("adId").hashCode() & 0xffffff).getRGB();
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
