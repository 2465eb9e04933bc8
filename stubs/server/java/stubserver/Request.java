/*
 * Part of the backend stand-in (see StubServer): one HTTP request as the handlers read it. The app
 * sends its fields as a query string (xUtils GET, and OkHttp GETs whose URL is joined without
 * encoding) or as an application/x-www-form-urlencoded body (xUtils and OkHttp POST); both land
 * in one parameter map, body fields winning. The raw body stays available (the OSS PUT).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        parse(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Lenient: a value that is not valid percent-encoding (an OkHttp GET joined as is) stays raw. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    public String str(String name) {
        return str(name, null);
    }

    public String str(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A required field: a missing one answers the request with code FAILED. */
    public String need(String name) {
        String v = str(name);
        if (v == null) throw new StubServer.Fail(StubServer.FAILED, "missing " + name);
        return v;
    }

    public int integer(String name, int def) {
        return (int) lng(name, def);
    }

    public long lng(String name, long def) {
        try {
            return has(name) ? Long.parseLong(params.get(name).trim()) : def;
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(StubServer.FAILED, "bad number " + name);
        }
    }

    /** A field that carries JSON text (the batch "item" fields), or null when absent. */
    public JsonElement json(String name) {
        return has(name) ? JsonParser.parseString(params.get(name)) : null;
    }
}
