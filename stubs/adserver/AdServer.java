/*
 * Stand-in for the ad server of the ad library com.dorlavan.adsdk (its hosts ads.example and, in
 * debug, test.ads.example). A plain local server on loopback:
 *   POST /api/getAd         the ads of stubs/adserver/ads.json for the slot type in the adType header,
 *                           with their image and landing URLs on this server and, for an ad with
 *                           "showHours", a startTime/endTime window (ms) around the request's Ts;
 *   GET  /img/<file>.png    the ads' images (PNG files in stubs/adserver/);
 *   GET  /landing/<id>.html a landing page linking /download/<name>.apk (served as an APK download);
 *   POST /api/pv, /api/click  recorded in memory (events()) and printed.
 * The library reaches it through the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>) with DebugHelper debug on, so requests arrive with absolute URIs.
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer {
    public static final String DIR = "stubs/adserver/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject ads;
    private final List<String> events = new ArrayList<>();

    private AdServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(DIR + "ads.json").toPath()), StandardCharsets.UTF_8)) {
            ads = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on the port (0: a free one). */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The pv and click requests so far, as "pv id=301 adType=3 adTypeId=banner-1". */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // A proxied request has an absolute URI; only its path counts.
        String path = ex.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + getPort();
        try {
            if (path.equals("/api/getAd")) {
                send(ex, 200, "application/json", getAd(ex, base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/pv") || path.equals("/api/click")) {
                Map<String, String> p = params(ex);
                String e = path.substring(5) + " id=" + p.get("id") + " adType=" + p.get("adType") + " adTypeId=" + p.get("adTypeId");
                synchronized (events) {
                    events.add(e);
                }
                System.out.println("adserver: " + e);
                send(ex, 200, "application/json", "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/img/[\\w-]+\\.png") && new File(DIR + path.substring(5)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(DIR + path.substring(5)).toPath()));
            } else if (path.matches("/landing/[\\w-]+\\.html")) {
                String id = path.substring(9, path.length() - 5);
                String html = "<html><body><h1>Ad " + id + "</h1><a href=\"" + base + "/download/app-" + id
                        + ".apk\">Download</a></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/download/[\\w-]+\\.apk")) {
                String name = path.substring(10);
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
                send(ex, 200, "application/vnd.android.package-archive", apk(name));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject getAd(HttpExchange ex, String base) {
        String type = ex.getRequestHeaders().getFirst("adType");
        String ts = ex.getRequestHeaders().getFirst("Ts");
        long now = ts != null && ts.matches("\\d+") ? Long.parseLong(ts) * 1000 : System.currentTimeMillis();
        JsonArray data = new JsonArray();
        JsonArray slot = type != null && ads.has(type) ? ads.getAsJsonArray(type) : new JsonArray();
        for (JsonElement el : slot) {
            JsonObject ad = el.getAsJsonObject().deepCopy();
            ad.addProperty("adImgUrl", base + "/img/" + ad.remove("img").getAsString());
            ad.addProperty("adUrl", base + "/landing/" + ad.get("id").getAsString() + ".html");
            if (ad.has("showHours")) {
                ad.addProperty("startTime", now - 60 * 1000);
                ad.addProperty("endTime", now + ad.remove("showHours").getAsLong() * 3600 * 1000);
            }
            data.add(ad);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", data.size() > 0 ? "ok" : "no ad for adType " + type);
        answer.add("data", data);
        System.out.println("adserver: getAd adType=" + type + " -> " + data.size() + " ads");
        return answer;
    }

    /** The request's headers, overridden by its form body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String key : new String[] { "id", "adType", "adTypeId" }) {
            p.put(key, ex.getRequestHeaders().getFirst(key));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** A small archive standing in for the app to install. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in download " + name + " from the ad server stand-in\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Port: first argument, else -Dadserver.port, else 8091. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("adserver.port", "8091"));
        AdServer s = start(port);
        System.out.println("Ad server stand-in on http://127.0.0.1:" + s.getPort()
                + "; point the ad library at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort()
                + " and DebugHelper.getInstance().setDebug(true)");
    }
}
