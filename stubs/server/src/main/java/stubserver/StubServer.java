// Stand-in for the app's backend server (not the real one): HTTP entry point, request parsing, auth and routing.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final State state;

    private StubServer(int port, Path seed) throws IOException {
        state = new State(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the state read from the seed file. */
    public static StubServer start(int port, Path seed) {
        try {
            return new StubServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e.getMessage(), e);
        }
    }

    /** e.g. "http://127.0.0.1:8099", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = 8099;
        String seed = "stubs/server/seed.json";
        for (int n = 0; n + 1 < args.length; n += 2) {
            if (args[n].equals("--port")) port = Integer.parseInt(args[n + 1]);
            if (args[n].equals("--seed")) seed = args[n + 1];
        }
        StubServer s = start(port, Paths.get(seed));
        System.out.println("Stand-in backend server (not the real one) listening on " + s.url());
    }

    /** One request: the path, query, headers and body, plus the tenant and user once authorised. */
    static final class Req {
        String method;
        String[] seg;
        final Map<String, String> queryParameters = new HashMap<>();
        HttpExchange ex;
        byte[] body;
        String base;
        State.Company c;
        JsonObject user;
        boolean host;
        private JsonObject json;

        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] p = pattern.split("/");
            if (p.length != seg.length) return false;
            for (int n = 0; n < p.length; n++) if (!p[n].equals("*") && !p[n].equals(seg[n])) return false;
            return true;
        }

        String segment(int n) {
            return seg[n];
        }

        int segmentNumber(int n) {
            try {
                return Integer.parseInt(seg[n]);
            } catch (NumberFormatException e) {
                throw fail(404, "Not found: " + seg[n]);
            }
        }

        String query(String k) {
            return queryParameters.getOrDefault(k, "");
        }

        int queryNumber(String k, int def) {
            try {
                return Integer.parseInt(query(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v.trim();
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw fail(400, "Body is not JSON");
                }
            }
            return json;
        }

        Map<String, String> form() {
            Map<String, String> m = new HashMap<>();
            decode(new String(body, StandardCharsets.UTF_8), m);
            return m;
        }

        int employee() {
            return integer(user, "employee_id");
        }

        int userId() {
            return integer(user, "user_id");
        }
    }

    static void decode(String query, Map<String, String> into) {
        if (query == null) return;
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host == null || host.isEmpty() ? url() : "http://" + host;
            decode(ex.getRequestURI().getRawQuery(), r.queryParameters);
            String path = ex.getRequestURI().getPath();
            synchronized (state) {
                if (path.startsWith("/api/")) {
                    r.seg = path.substring(5).replaceAll("/+$", "").split("/");
                    out = api(r).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    r.seg = path.substring(1).replaceAll("/+$", "").split("/");
                    Extras.Result res = Extras.handle(this, r);
                    if (res == null) throw fail(404, "Not found: " + path);
                    type = res.type;
                    out = res.bytes;
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = error("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String error(String message) {
        return obj("error", message, "message", message, "errors", obj("error", message)).toString();
    }

    private JsonElement api(Req r) {
        if (r.is("GET", "settings/company-list")) return TripApi.companies(state);
        if (r.is("POST", "auth/login/v2")) return TripApi.login(state, r);
        authorise(r);
        JsonElement out = TripApi.route(state, r);
        if (out == null) out = OfficeApi.route(state, r);
        if (out == null) out = InfoApi.route(state, r);
        if (out == null) throw fail(404, "Not found: " + String.join("/", r.seg));
        return out;
    }

    /** Token from login (for its tenant), or the start-app api_key for the host calls of a shared trip; else 403. */
    private void authorise(Req r) {
        String auth = r.header("Authorization");
        String token = auth.startsWith("Token") ? auth.substring(5).trim() : "";
        List<String> domains = r.ex.getRequestHeaders().get("domain");
        String domain = domains == null || domains.isEmpty() ? "" : domains.get(0).trim();
        if (!token.isEmpty() && token.equals(state.apiKey)) {
            r.c = state.company(domain);
            r.host = true;
            if (r.c == null) throw fail(403, "Unknown domain");
            if (!String.join("/", r.seg).startsWith("operations/trip/")) throw fail(403, "The api key is only valid for shared trip calls");
            return;
        }
        State.Session s = state.sessions.get(token);
        if (s == null) throw fail(403, "Invalid token");
        if (!s.company.dbName().equals(domain)) throw fail(403, "Unknown domain");
        r.c = s.company;
        r.user = s.user;
    }
}
