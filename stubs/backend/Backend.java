// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's HTTP API on 127.0.0.1 (a free port). Routes match on method + path; each module's XxxApi adds
 * its routes in register(). Requests are handled one at a time under one lock; state is plain collections.
 */
public final class Backend {
    public static final int SUCCESS = 1001, TOKEN_INVALID = 1003;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Object lock = new Object();
    private final List<Entry> routes = new ArrayList<>();
    private final Map<String, JsonObject> seeds = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private HttpServer server;

    private Backend() {
    }

    /** Binds a free loopback port, registers every module's routes and starts serving. */
    public static Backend start() {
        Backend b = new Backend();
        AccountApi.register(b);
        HomeServiceApi.register(b);
        MerchantApi.register(b);
        HealthApi.register(b);
        ButlerApi.register(b);
        RentingApi.register(b);
        DeviceApi.register(b);
        TicketApi.register(b);
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    /** Runs the backend alone and prints its base address. */
    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route. Path segments may hold one {name}, with text around it, e.g. {id}.json. */
    public void route(String method, String path, Route route) {
        routes.add(new Entry(method, path, route));
    }

    /** Adds a route for a signed-in customer, handed the customer's id; others get TOKEN_INVALID. */
    public void userRoute(String method, String path, UserRoute route) {
        route(method, path, req -> {
            Long customer = customer(req);
            return customer == null ? tokenInvalid() : route.handle(req, customer);
        });
    }

    public interface UserRoute {
        Object handle(Request request, long customer) throws Exception;
    }

    /** The class-path resource backend/seed/<module>.json, parsed once per Backend (every call gets that copy). */
    public JsonObject seed(String module) {
        synchronized (lock) {
            return loadSeed(module);
        }
    }

    private JsonObject loadSeed(String module) {
        JsonObject seed = seeds.get(module);
        if (seed == null) {
            InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend/seed/" + module + ".json");
            if (in == null) {
                throw new IllegalArgumentException("no seed backend/seed/" + module + ".json");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            seeds.put(module, seed);
        }
        return seed;
    }

    /** The customer id of the request's access_token; null when missing, empty or unknown. */
    public Long customer(Request req) {
        String token = req.param("access_token");
        synchronized (lock) {
            Session s = token == null ? null : byAccess.get(token);
            return s == null ? null : s.customerId;
        }
    }

    /** A new token pair for the customer: {"accessToken","refreshToken"}. */
    public Map<String, Object> issueTokens(long customerId) {
        Session s = new Session(customerId, newToken(), newToken());
        synchronized (lock) {
            byAccess.put(s.accessToken, s);
            byRefresh.put(s.refreshToken, s);
        }
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("accessToken", s.accessToken);
        pair.put("refreshToken", s.refreshToken);
        return pair;
    }

    /** Trades a refresh token for a new pair (the old pair stops working); null when unknown. */
    public Map<String, Object> refreshTokens(String refreshToken) {
        synchronized (lock) {
            Session old = refreshToken == null ? null : byRefresh.remove(refreshToken);
            if (old == null) {
                return null;
            }
            byAccess.remove(old.accessToken);
            return issueTokens(old.customerId);
        }
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responseCode", SUCCESS);
        m.put("success", true);
        m.put("message", "成功");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responseCode", code);
        m.put("success", false);
        m.put("message", message);
        return m;
    }

    public static Map<String, Object> tokenInvalid() {
        return fail(TOKEN_INVALID, "当前登录失效");
    }

    /** One page of all, by "page.pn" (1-based, default 1) and "page.size" (default 10). */
    public static Map<String, Object> page(List<?> all, Request req) {
        int pn = req.intParam("page.pn", 1);
        int size = req.intParam("page.size", 10);
        int from = Math.min(Math.max(pn - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("elements", new ArrayList<>(all.subList(from, to)));
        m.put("page", pn);
        m.put("size", size);
        m.put("totalAmount", all.size());
        m.put("totalPages", (all.size() + size - 1) / size);
        return m;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> vars = new HashMap<>();
            Entry entry = find(method, path, vars);
            if (entry == null) {
                send(ex, 404, "Not found: " + method + " " + path);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? read(ex.getRequestBody()) : null;
            Request req = new Request(method, path, ex.getRequestURI().getRawQuery(), form, vars);
            Object result;
            synchronized (lock) {
                result = entry.route.handle(req);
            }
            send(ex, 200, result instanceof String ? (String) result : GSON.toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The matching route with the fewest path variables; fills vars. */
    private Entry find(String method, String path, Map<String, String> vars) {
        String[] segs = path.split("/", -1);
        Entry best = null;
        Map<String, String> bestVars = null;
        for (Entry e : routes) {
            Map<String, String> found = new HashMap<>();
            if (e.method.equalsIgnoreCase(method) && e.matches(segs, found)
                    && (best == null || found.size() < bestVars.size())) {
                best = e;
                bestVars = found;
            }
        }
        if (best != null) {
            vars.putAll(bestVars);
        }
        return best;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Entry {
        final String method;
        final String[] segs;
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.segs = path.split("/", -1);
            this.route = route;
        }

        boolean matches(String[] actual, Map<String, String> vars) {
            if (actual.length != segs.length) {
                return false;
            }
            for (int i = 0; i < segs.length; i++) {
                String pattern = segs[i];
                int open = pattern.indexOf('{');
                if (open < 0) {
                    if (!pattern.equals(actual[i])) {
                        return false;
                    }
                    continue;
                }
                int close = pattern.indexOf('}', open);
                String prefix = pattern.substring(0, open);
                String suffix = pattern.substring(close + 1);
                String seg = actual[i];
                if (seg.length() <= prefix.length() + suffix.length()
                        || !seg.startsWith(prefix) || !seg.endsWith(suffix)) {
                    return false;
                }
                vars.put(pattern.substring(open + 1, close), seg.substring(prefix.length(), seg.length() - suffix.length()));
            }
            return true;
        }
    }

    private static final class Session {
        final long customerId;
        final String accessToken;
        final String refreshToken;

        Session(long customerId, String accessToken, String refreshToken) {
            this.customerId = customerId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }
}
