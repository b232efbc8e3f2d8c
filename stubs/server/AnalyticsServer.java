// Small working replacement of the analytics server that the SDK talks to
// (SDKConfiguration.getHost()): POST /init, POST /e, POST /iam/nc and GET /iam/preview on
// 127.0.0.1. Request bodies are gzipped JSON. What it answers comes from the request and from
// the settings file beside it (analytics-settings.json); what it receives can be read back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer {
    public static final Path DEFAULT_SETTINGS = Paths.get("stubs/server/analytics-settings.json");

    private final JSONObject settings;
    private final Map<String, String> ssids = new ConcurrentHashMap<>();
    private final List<JSONObject> bodies = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private HttpServer server;

    public AnalyticsServer(Path settingsFile) throws IOException, JSONException {
        settings = new JSONObject(new String(Files.readAllBytes(settingsFile), StandardCharsets.UTF_8));
    }

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events that /e stored, in order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The JSON bodies that reached path, in order. */
    public synchronized List<JSONObject> bodies(String path) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                result.add(bodies.get(i));
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            JSONObject body = "POST".equals(exchange.getRequestMethod()) ? readBody(exchange) : new JSONObject();
            synchronized (this) {
                paths.add(path);
                bodies.add(body);
            }
            switch (path) {
                case "/init":
                    init(exchange, body);
                    break;
                case "/e":
                    storeEvents(body);
                    reply(exchange, 200, new JSONObject().put("ssid", ssidOf(body)).toString());
                    break;
                case "/iam/nc":
                case "/iam/preview":
                    inAppDetail(exchange, query == null ? "" : query.replaceFirst("^id=", ""));
                    break;
                default:
                    reply(exchange, 404, "no such call: " + path);
            }
        } catch (JSONException e) {
            reply(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    private void init(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String appKey = body.optString("appk");
        JSONArray apps = settings.getJSONArray("apps");
        boolean known = false;
        for (int i = 0; i < apps.length(); i++) {
            known |= apps.getString(i).equals(appKey);
        }
        if (!known) {
            reply(exchange, 403, "unknown app key: " + appKey);
            return;
        }
        JSONObject config = new JSONObject(settings.getJSONObject("config").toString());
        config.put("ssid", ssidOf(body));
        reply(exchange, 200, config.toString());
    }

    /** The server's id for the device: one per uid, made on its first call. */
    private String ssidOf(JSONObject body) {
        return ssids.computeIfAbsent(body.optString("uid"), uid -> "ss-" + UUID.randomUUID());
    }

    private synchronized void storeEvents(JSONObject body) throws JSONException {
        JSONArray array = body.optJSONArray("events");
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(array.getJSONObject(i));
        }
    }

    /** The detail of the first listed campaign that the settings hold. */
    private void inAppDetail(HttpExchange exchange, String ids) throws IOException, JSONException {
        JSONObject details = settings.getJSONObject("inapp");
        for (String id : ids.split(",")) {
            JSONObject detail = details.optJSONObject(id.trim());
            if (detail != null) {
                reply(exchange, 200, new JSONObject(detail.toString()).put("id", Long.parseLong(id.trim())).toString());
                return;
            }
        }
        reply(exchange, 404, "no in-app message for " + ids);
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String text = out.toString(StandardCharsets.UTF_8.name());
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
