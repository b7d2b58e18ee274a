// Stand-in for the app's backend services (not rebuilt): one small HTTP server on 127.0.0.1 that
// answers the app's service calls from the request and the data file backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class BackendServer {

    /** One service call: the request as a JSON object in, the answer out. */
    public interface Endpoint {
        Object answer(JsonObject request, BackendServer server) throws Exception;
    }

    private static BackendServer running;

    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> kept = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JsonObject data;
    private final int port;
    private final HttpServer http;

    private BackendServer(int port) throws Exception {
        this.port = port;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AppEndpoints.register(this);
        ShareEndpoints.register(this);
        RedpaperEndpoints.register(this);
        NewsEndpoints.register(this);
        ContactEndpoints.register(this);
        HttpServer bound;
        try {
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException taken) {
            http = null; // the stand-in already serves there (another class loader or process)
            return;
        }
        http = bound;
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts the server once per class loader and returns the running instance. When the port is
     * taken by the stand-in serving already (started by another class loader or on its own), goes
     * on with that one: the instance returned then holds the data but serves and keeps nothing.
     */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        try {
            BackendServer s = new BackendServer(configuredPort());
            if (s.http == null) {
                System.out.println("backend stand-in already serving on 127.0.0.1:" + s.port + "; going on with it");
                running = s;
                return s;
            }
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s.http::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /** backend.port from src/main/assets/app.properties under backend.root (default "."), else 18080. */
    static int configuredPort() {
        Path file = Paths.get(System.getProperty("backend.root", "."), "src/main/assets/app.properties");
        Properties p = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (Exception ignored) {
                // unreadable file: use the default port
            }
        }
        return Integer.parseInt(p.getProperty("backend.port", "18080").trim());
    }

    public int port() { return port; }

    public JsonObject data() { return data; }

    /** Things uploaded under a name, in arrival order (tests read them back). */
    public List<JsonObject> kept(String name) {
        return kept.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Keeps an uploaded file, served at the path. */
    public void keepFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** An uploaded file, or a head picture shipped with the stand-in (stubs/server/head); null if none. */
    private byte[] file(String path) throws Exception {
        byte[] file = files.get(path);
        if (file != null || !path.startsWith("/head/")) return file;
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    public void on(String pathSuffix, Endpoint e) {
        endpoints.put(pathSuffix.toLowerCase(Locale.ROOT), e);
    }

    private void dispatch(HttpExchange ex) {
        try (ex) {
            // Proxied requests carry an absolute URI; getPath() is still only the path.
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            JsonObject seen = new JsonObject();
            seen.addProperty("path", path);
            kept("requests").add(seen);
            try {
                if (path.startsWith("/s/")) {
                    redirect(ex, path.substring(3));
                    return;
                }
                byte[] file = file(path);
                if (file != null) {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, file);
                    return;
                }
                Endpoint e = find(path);
                if (e == null) {
                    send(ex, 404, "text/plain", "no endpoint for " + path);
                    return;
                }
                Object answer = e.answer(request(ex), this);
                if (answer instanceof String && ((String) answer).startsWith("<")) {
                    send(ex, 200, "text/html", (String) answer);
                } else {
                    send(ex, 200, "application/json",
                            answer instanceof String ? (String) answer : gson.toJson(answer));
                }
            } catch (Exception err) {
                send(ex, 500, "text/plain", String.valueOf(err.getMessage()));
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private Endpoint find(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        String best = null;
        for (String suffix : endpoints.keySet()) {
            if (p.endsWith(suffix) && (best == null || suffix.length() > best.length())) best = suffix;
        }
        return best == null ? null : endpoints.get(best);
    }

    private void redirect(HttpExchange ex, String code) throws Exception {
        JsonObject links = data.getAsJsonObject("shortLinks");
        JsonElement target = links == null ? null : links.get(code);
        if (target == null) {
            send(ex, 404, "text/plain", "unknown short code " + code);
            return;
        }
        ex.getResponseHeaders().set("Location", target.getAsString());
        ex.sendResponseHeaders(302, -1);
    }

    /** The JSON body, or for a GET / empty body the query parameters as string properties. */
    private static JsonObject request(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty() && !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject q = new JsonObject();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws Exception {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(bytes);
            }
            bytes = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
