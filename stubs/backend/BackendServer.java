/*
 * Stand-in for the app's own REST backend, which can't be had: a small server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1, holding its data in memory. It starts from a
 * JSON seed (stubs/backend/seed.json) and answers from what it holds and what each request says.
 * REST calls live under /api/; files under /files/ (uploads it took, else stubs/backend/files/).
 * A request's user is the one whose accesstoken its AccessToken header carries. Each part of the app registers its routes in
 * its own class (AppRoutes, ...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    public static final String FILES_DIR = "stubs/backend/files";

    /** Everything the server holds: the seed, changed by the requests it has taken. */
    public final JsonObject data;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: its path parameters, query, headers and body. */
    public static class Request {
        public final Matcher path;
        public final Map<String, String> query;
        public final HttpExchange exchange;
        public final byte[] body;

        Request(Matcher path, Map<String, String> query, HttpExchange exchange, byte[] body) {
            this.path = path;
            this.query = query;
            this.exchange = exchange;
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The parts of a multipart/form-data body by name; text parts have no filename. */
        public Map<String, Part> parts() {
            String type = header("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            Map<String, Part> parts = new LinkedHashMap<>();
            // ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
            for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int headersEnd = chunk.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(chunk);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) continue;
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, headersEnd));
                String content = chunk.substring(headersEnd + 4, chunk.length() - 2);
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }

    public static class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The user whose access token the request's AccessToken header carries, or null. */
    public JsonObject userOf(Request request) {
        String token = request.header("AccessToken");
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonElement userToken = user.getAsJsonObject().get("accesstoken");
            if (token != null && userToken != null && token.equals(userToken.getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    /** The entry of data[collection] whose _id is id, or null. */
    public JsonObject find(String collection, String id) {
        for (JsonElement item : data.getAsJsonArray(collection)) {
            if (id.equals(item.getAsJsonObject().get("_id").getAsString())) return item.getAsJsonObject();
        }
        return null;
    }

    /** Keeps a file that GET /files/{name} then serves. */
    public void storeFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public static class Reply {
        final int status;
        final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        /** No body: the app reads a 401 as "session ended". */
        public static Reply unauthorized() {
            return new Reply(401, null);
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public BackendServer(int port, JsonObject seed) throws IOException {
        data = seed;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        AppRoutes.register(this);
        LoginRoutes.register(this);
        DashboardRoutes.register(this);
        AccountRoutes.register(this); // its user/profile goes before ChatRoutes' user/{id}
        ChatRoutes.register(this);
        TwilioRoutes.register(this);
        LibraryRoutes.register(this);
        TemplateRoutes.register(this);
        QuestionRoutes.register(this);
        VideoRoutes.register(this);
        ProductRoutes.register(this);
    }

    public static BackendServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        BackendServer backend = new BackendServer(port, JsonParser.parseString(seed).getAsJsonObject());
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a REST route: pathPattern is a regular expression for the path after /api/. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = readAll(in);
            String path = exchange.getRequestURI().getRawPath();
            Reply reply = new Reply(404, null);
            if (path.startsWith("/files/")) {
                serveFile(exchange, URLDecoder.decode(path.substring("/files/".length()), StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/api/")) {
                String rest = path.substring("/api/".length());
                for (Route route : routes) {
                    Matcher matcher = route.path.matcher(rest);
                    if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                        reply = route.handler.handle(new Request(matcher, query(exchange.getRequestURI().getRawQuery()), exchange, body));
                        break;
                    }
                }
            }
            byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** A stored upload, else a file of stubs/backend/files/. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = files.get(name);
        java.nio.file.Path onDisk = Paths.get(FILES_DIR, name);
        if (bytes == null && !name.contains("..") && Files.isRegularFile(onDisk)) bytes = Files.readAllBytes(onDisk);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The page of items that the query's skip and limit ask for (all of them without a limit). */
    static JsonArray page(List<JsonObject> items, Map<String, String> query) {
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(items.size())));
        JsonArray results = new JsonArray();
        for (int i = skip; i < Math.min(items.size(), skip + limit); i++) results.add(items.get(i));
        return results;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
