/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 answering the paths of com.calmenia.httplib.api.MainApi in
 * the envelope the app parses, {"code":200,"msg":"...","data":...} (code 200 = success), and
 * serving the files the app downloads. State is kept in memory, seeded from the JSON files in
 * stubs/server/data/stubserver (read from the class path, or from that folder).
 *
 * Each part of the app registers its endpoints in its own Endpoints class (listed in start):
 *     server.on("getFavor", req -> ...)     a MainApi constant, resolved to its path by reflection
 *     server.onPath("/system/...", ...)     a literal path the code uses
 *     server.onPrefix("/files/", ...)       every path below a prefix
 * A handler returns the data of a code-200 reply, a Reply (any code), or Raw bytes; throwing
 * Fail answers with that code. Strings "{host}" in replies become this server's URL.
 *
 * Start: StubServer.start(0) (any free port) and url(); standalone: java stubserver.StubServer [port].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int OK = 200;
    /** Not a known account for a third-party id: the app opens its binding screen. */
    public static final int THIRD_UNBOUND = 203;
    /** Bad or expired token: the app clears its account. */
    public static final int TOKEN_INVALID = 401;
    /** Codes 1000-1006 all show the app's general error text. */
    public static final int FAILED = 1000, WRONG_PASSWORD = 1001, WRONG_CODE = 1002, EXISTS = 1003,
            NOT_FOUND = 1004, UNPAID = 1005;

    public interface Endpoints {
        void register(StubServer server);
    }

    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Accounts accounts = new Accounts();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private final Map<String, JsonElement> seeds = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private String url;
    boolean log;
    /** The paths asked for so far, in order (tests wait on them: the app has asked). */
    public final List<String> requested = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
        // The endpoint classes, one per part of the app, new for each server.
        Endpoints[] areas = {new CoreEndpoints(), new AccountEndpoints(), new RecordEndpoints(), new ResourceEndpoints(),
                new MediaEndpoints(), new PlanEndpoints(), new GroupEndpoints(), new CommunityEndpoints(),
                new FunctionEndpoints(), new HomeEndpoints(), new MineEndpoints()};
        for (Endpoints area : areas) area.register(server);
        // The host itself answers: the host settings' speed test GETs the root and wants HTTP 200.
        server.routes.putIfAbsent("/", r -> server.url());
        server.http.createContext("/", server::exchange);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Where the app should point: URLPre.saveOtherHost(server.url()). */
    public String url() {
        return url;
    }

    public void on(String mainApiName, Handler handler) {
        onPath(path(mainApiName), handler);
    }

    public void onPath(String path, Handler handler) {
        if (routes.put(path, handler) != null) throw new IllegalStateException("twice: " + path);
    }

    public void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    /** The path of a MainApi constant, read by reflection so that paths live in MainApi alone. */
    public static String path(String mainApiName) {
        try {
            return (String) Class.forName("com.calmenia.httplib.api.MainApi").getField(mainApiName).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no MainApi." + mainApiName, e);
        }
    }

    // ---- replies ----

    public static class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Answers with the code and message, and no data. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply sent as given, outside the envelope. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Raw json(Object value) {
            return new Raw(200, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "success", data);
    }

    public static Reply reply(int code, String msg, Object data) {
        return new Reply(code, msg, data);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Raw raw;
        try {
            Request req = new Request(ex);
            Handler handler = routes.get(req.path);
            if (handler == null) {
                String best = null;
                for (String prefix : prefixes.keySet()) {
                    if (req.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
                }
                handler = best == null ? null : prefixes.get(best);
            }
            requested.add(req.path);
            if (log) System.out.println(req.method + " " + req.path + " " + req.params.keySet());
            if (handler == null) {
                raw = new Raw(404, "text/plain", ("no such path " + req.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    Object result;
                    try {
                        result = handler.handle(req);
                    } catch (Fail f) {
                        result = new Reply(f.code, f.getMessage(), null);
                    }
                    raw = result instanceof Raw ? (Raw) result : envelope(result instanceof Reply ? (Reply) result : ok(result));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            raw = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private Raw envelope(Reply reply) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("msg", reply.msg);
        if (reply.data != null) envelope.add("data", GSON.toJsonTree(reply.data));
        return new Raw(200, "application/json;charset=UTF-8", hosted(GSON.toJson(envelope)).getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces "{host}" in seeded text with this server's URL. */
    public String hosted(String text) {
        return text.replace("{host}", url);
    }

    // ---- helpers for the endpoint classes ----

    /**
     * This server's copy of a seed file, shared by its endpoints: a test may change it (for
     * instance a newer appVersion in system.json) before the app asks.
     */
    public synchronized JsonElement seed(String name) {
        return seeds.computeIfAbsent(name, StubServer::data);
    }

    /** A seed file of stubs/server/data/stubserver, from the class path or from that folder. */
    public static JsonElement data(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader);
                }
            }
            File file = new File(System.getProperty("stubserver.data", "stubs/server/data"), "stubserver/" + name);
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    /** Lower-case hex MD5, as the app's Md5Utils. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** rowSize items from start; a negative start or rowSize means from the first or to the end. */
    public static <T> List<T> page(List<T> list, int start, int rowSize) {
        int from = Math.min(Math.max(start, 0), list.size());
        int to = rowSize < 0 ? list.size() : Math.min(list.size(), from + rowSize);
        return new ArrayList<>(list.subList(from, to));
    }

    /** A JSON object from key, value pairs. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.log = true;
        System.out.println("stub server at " + server.url());
    }
}
