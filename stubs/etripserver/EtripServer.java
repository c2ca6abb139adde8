/*
 * Stand-in for the etrip backend (<SERVICE_URL><Name>.do) and its SMS gateway: a small HTTP server on
 * loopback. Each call is a form POST with jsonParam (the request as JSON), request_locale and signOrKey
 * (not checked); each answer is flat JSON with errCode (0 success) and errMsg. It also serves the alarm
 * photos it records (/photos/...) and a control URL that steps orders on (/AppService/control/next).
 * Settings: etrip.port (or the first argument; default 8090), etrip.step (seconds per order step, 0 = by
 * command only; default 10), etrip.data (default stubs/etripserver/etrip-data.json). On the console,
 * "next" steps every running order on and "next <orderId>" one order.
 */
package etripserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class EtripServer {
    private static final String API = "/AppService/";

    private final HttpServer http;
    private final EtripState state;
    private final ExecutorService workers = Executors.newCachedThreadPool(EtripServer::daemon);
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(EtripServer::daemon);

    private EtripServer(int port) throws IOException {
        Model.Data data;
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("etrip.data",
                "stubs/etripserver/etrip-data.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Model.Data.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new EtripState(data, Long.getLong("etrip.step", 10) * 1000,
                "http://localhost:" + http.getAddress().getPort() + API);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
        ticker.scheduleAtFixedRate(state::tick, 1, 1, TimeUnit.SECONDS);
    }

    /** Starts a server on loopback; port 0 takes a free port. */
    public static EtripServer start(int port) {
        try {
            return new EtripServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ticker.shutdownNow();
        workers.shutdownNow();
    }

    /** Takes the next step of an order, as the console's "next <orderId>" does. */
    public void advance(long orderId) {
        state.advance(orderId);
    }

    /** The last SMS code sent to a mobile (what the log shows), or null. */
    public String lastCode(String mobile) {
        return state.lastCode(mobile);
    }

    /** The feedback received so far, one line each as the log shows it: "mobile (type n): content". */
    public List<String> feedback() {
        return state.feedback();
    }

    public static void main(String[] args) {
        EtripServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("etrip.port", 8090));
        System.out.println("etrip server on http://localhost:" + server.getPort() + API
                + " (commands: next, next <orderId>)");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = console.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("next")) {
                    try {
                        System.out.println(server.state.advance(words.length > 1 ? Long.valueOf(words[1]) : null));
                    } catch (RuntimeException e) {
                        System.out.println(e.getMessage());
                    }
                } else if (!words[0].isEmpty()) {
                    System.out.println("commands: next, next <orderId>");
                }
            }
        } catch (IOException e) {
            System.out.println("console closed: " + e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(exchange);
            JsonObject answer = null;
            if (path.startsWith("/photos/") && state.hasPhoto(path)) {
                send(exchange, 200, "image/png", photo(path));
                return;
            } else if (path.equals(API + "control/next")) {
                try {
                    answer = state.advance(form.containsKey("orderId") ? Long.valueOf(form.get("orderId")) : null);
                } catch (RuntimeException e) {
                    answer = new JsonObject();
                    answer.addProperty("errCode", 1);
                    answer.addProperty("errMsg", e.getMessage());
                }
            } else if (path.startsWith(API) && path.endsWith(".do")) {
                answer = state.call(path.substring(API.length(), path.length() - 3), form.get("jsonParam"));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The query and the url-encoded body together. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid square whose colour follows from the path. */
    private static byte[] photo(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 160, 160);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "etrip-server");
        t.setDaemon(true);
        return t;
    }
}
