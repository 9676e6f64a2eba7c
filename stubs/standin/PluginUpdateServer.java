package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the reader plugin's update server, on 127.0.0.1 (JDK com.sun.net.httpserver). It
 * answers the update check (app.php?ca=ClientApi_Sys.Update&plug_version=...) by comparing the
 * version sent with the one it holds, and serves that version's package at the download_url it
 * names. Tests and the start run it; -Dpalmplay.plugin.update.url=checkUrl() points the app at it.
 */
public final class PluginUpdateServer {
    private final int version;
    private final byte[] packageBytes;
    private HttpServer server;

    public PluginUpdateServer(int version, byte[] packageBytes) {
        this.version = version;
        this.packageBytes = packageBytes;
    }

    public PluginUpdateServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/app.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerCheck(exchange);
            }
        });
        server.createContext("/plugin/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals(packagePath())) {
                    send(exchange, 200, "application/zip", packageBytes);
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String checkUrl() {
        return baseUrl() + "/app/app.php?ca=ClientApi_Sys.Update";
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String packagePath() {
        return "/plugin/plugin_ireader_" + version + ".zip";
    }

    private void answerCheck(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI());
        int sent;
        try {
            sent = Integer.parseInt(query.get("plug_version"));
        } catch (NumberFormatException e) {
            sent = -1;
        }
        String json;
        if (!"ClientApi_Sys.Update".equals(query.get("ca"))) {
            json = "{\"code\":404,\"msg\":\"unknown ca\"}";
        } else if (sent < 0) {
            json = "{\"code\":400,\"msg\":\"plug_version missing\"}";
        } else {
            boolean needUpdate = version > sent;
            json = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"need_update\":" + needUpdate
                    + ",\"version\":" + version
                    + ",\"download_url\":\"" + (needUpdate ? baseUrl() + packagePath() : "") + "\""
                    + ",\"diff_download_url\":\"\",\"forced\":0,\"update_type\":0}}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(URI uri) {
        Map<String, String> result = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A package as the server holds it while nobody has signed it: plug.apk and a plain-text
     * plugin.meta. The client expects an RSA-encrypted meta and signed MD5s, so it refuses this.
     */
    public static byte[] unsignedPackage(int version) throws Exception {
        byte[] apk = ("plugin " + version).getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        String meta = "{\"name\":\"plugin_ireader\",\"cfgName\":\"plugin_ireader\",\"version\":" + version
                + ",\"fileList\":[{\"fileName\":\"plug.apk\",\"fileMD5\":\"" + md5 + "\"}]}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("plugin.meta"));
        zip.write(meta.getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("plug.apk"));
        zip.write(apk);
        zip.close();
        return bytes.toByteArray();
    }
}
