/*
 * MemberApiServer: a REPLACEMENT for the member API server that the Clutch member app talks to
 * (base URL "https://api.members.example" in MemberAppRetrofitInitializer). It is NOT the real
 * service: it is a small local stand-in used by the Robolectric tests and the start command.
 * State is seeded from stubs/server/seed.json and kept in memory.
 *
 * Every answer is the app's envelope {"success":bool,"data":<T|null>,"message":<string|null>}.
 * Sessions: cookie PLAY_CLUTCH_SESSION (the app keeps cookies ending in CLUTCH_SESSION) → driverId.
 * Only JDK com.sun.net.httpserver + Gson 2.8.6. Binds 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MemberApiServer {
    public static final String SESSION_COOKIE = "PLAY_CLUTCH_SESSION";
    public static final String SEED_PROPERTY = "stubserver.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The whole in-memory state, as loaded from seed.json (keys: skin, landingPage, appVersion,
     * countryCodes, rooftops, members, guestCards). Tests may change it directly, e.g.
     * {@code server.state.getAsJsonObject("appVersion").addProperty("upgradeRequired", true)}.
     * Requests are served while holding the lock on this server object.
     */
    public final JsonObject state = new JsonObject();
    /** Session cookie value → driverId. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD /path?query" (newest last). */
    public final List<String> requestLog = new CopyOnWriteArrayList<>();

    private final Path seedPath;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    // ---------------------------------------------------------------- request / reply / routing

    /** One incoming call. pathParams come from {name} segments of the route pattern. */
    public static final class Req {
        public final String method, path, body;
        public final Map<String, String> pathParams, query, cookies;
        public final HttpExchange exchange;
        Req(String method, String path, String body, Map<String, String> pathParams,
            Map<String, String> query, Map<String, String> cookies, HttpExchange exchange) {
            this.method = method; this.path = path; this.body = body; this.pathParams = pathParams;
            this.query = query; this.cookies = cookies; this.exchange = exchange;
        }
        public JsonObject json() {
            if (body == null || body.isBlank()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        public String sessionId() { return cookies.get(SESSION_COOKIE); }
    }

    /** One answer: HTTP status + envelope fields + extra headers (e.g. Set-Cookie). */
    public static final class Reply {
        public final int status; public final boolean success;
        public final JsonElement data; public final String message;
        public final List<String[]> headers = new ArrayList<>();
        public Reply(int status, boolean success, JsonElement data, String message) {
            this.status = status; this.success = success;
            this.data = data == null ? JsonNull.INSTANCE : data; this.message = message;
        }
        public Reply header(String name, String value) { headers.add(new String[]{name, value}); return this; }
    }

    public interface Handler { Reply handle(Req req) throws Exception; }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    public static Reply ok(JsonElement data) { return new Reply(200, true, data, null); }
    public static Reply fail(int status, String message) { return new Reply(status, false, null, message); }

    /** The app's charges summary (rental and single-vehicle estimates): line items, total, and the applied discounts or null. */
    static JsonObject chargesSummary(JsonArray lines, String total, JsonArray discounts) {
        JsonObject summary = new JsonObject();
        summary.addProperty("title", "Summary of charges");
        summary.add("lineItems", lines);
        summary.addProperty("totalEstimate", total);
        JsonObject applied = null;
        if (discounts.size() > 0) {
            applied = new JsonObject();
            applied.addProperty("title", "Applied discounts");
            applied.add("appliedDiscounts", discounts);
        }
        summary.add("appliedDiscountsLineItem", applied == null ? JsonNull.INSTANCE : applied);
        return summary;
    }

    /** Adds a route. pattern is relative to the root, e.g. "driver/app/rooftops/{rooftopId}". */
    public synchronized MemberApiServer route(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        routes.add(0, new Route(method, Pattern.compile(regex.toString()), names, handler)); // later wins
        return this;
    }

    // ---------------------------------------------------------------- routes (app start path)

    private void registerRoutes() {
        route("GET", "driver/app/skin", r -> ok(state.get("skin")));
        route("GET", "driver/app/landing-page", r -> ok(state.get("landingPage")));
        route("GET", "driver/registration/customer-country-codes", r -> ok(state.get("countryCodes")));
        route("GET", "driver/app/check-app-version", this::checkAppVersion);
        route("GET", "driver/app/guests/cards", r -> ok(state.get("guestCards")));
        route("GET", "driver/app/drivers/cards", r -> withMember(r, m -> ok(m.get("cards"))));
        route("GET", "driver/app/drivers/rooftops", r -> withMember(r, m -> {
            JsonArray out = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("rooftopIds")) {
                JsonObject rt = rooftop(id.getAsString());
                if (rt != null) out.add(rt);
            }
            return ok(out);
        }));
        route("GET", "driver/app/rooftops", r -> {
            String code = r.query.getOrDefault("postalCode", "").trim();
            JsonArray out = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("rooftops")) {
                JsonArray codes = e.getAsJsonObject().getAsJsonArray("postalCodes");
                if (codes != null && codes.contains(new JsonPrimitive(code))) out.add(e);
            }
            return ok(out);
        });
        route("GET", "driver/app/rooftops/{rooftopId}", r -> {
            JsonObject rt = rooftop(r.pathParams.get("rooftopId"));
            return rt == null ? fail(404, "Rooftop not found") : ok(rt);
        });
        route("POST", "driver/app/drivers/login", this::login);
        route("POST", "driver/app/drivers/logout", r -> {
            String sid = r.sessionId();
            if (sid != null) sessions.remove(sid);
            return ok(null).header("Set-Cookie", SESSION_COOKIE
                    + "=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; HttpOnly");
        });
    }

    private Reply checkAppVersion(Req r) {
        JsonObject v = state.getAsJsonObject("appVersion");
        boolean needed = v.has("upgradeRequired") && v.get("upgradeRequired").getAsBoolean();
        JsonElement min = v.get("minVersion");
        if (!needed && min != null && !min.isJsonNull()) {
            try {
                needed = Long.parseLong(r.query.getOrDefault("version", "").trim()) < min.getAsLong();
            } catch (NumberFormatException ignored) { /* no/odd version: no comparison */ }
        }
        if (!needed) return ok(null);
        JsonObject data = new JsonObject();
        for (String k : new String[]{"prompt", "required", "upgradeUrl"})
            data.add(k, v.has(k) ? v.get(k) : JsonNull.INSTANCE);
        return ok(data);
    }

    private Reply login(Req r) {
        JsonObject body = r.json();
        String phone = digits(str(body, "phoneNumber")), password = str(body, "password");
        for (JsonElement e : state.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!phone.isEmpty() && phone.equals(digits(str(m, "phoneNumber")))
                    && password != null && password.equals(str(m, "password"))) {
                String driverId = str(m, "driverId");
                String sid = createSession(driverId);
                JsonObject info = new JsonObject();
                info.addProperty("driverId", driverId);
                return ok(info).header("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
            }
        }
        // 400, not 401: the app treats any 401 as "session expired, log out".
        return fail(400, "Incorrect phone number or password");
    }

    // ---------------------------------------------------------------- state helpers

    /** Runs f with the member of the request's session, or answers 401 without a valid session. */
    public Reply withMember(Req r, java.util.function.Function<JsonObject, Reply> f) {
        String sid = r.sessionId();
        String driverId = sid == null ? null : sessions.get(sid);
        JsonObject m = driverId == null ? null : member(driverId);
        return m == null ? fail(401, "Your session has expired. Please log in again.") : f.apply(m);
    }

    public JsonObject member(String driverId) { return findById("members", "driverId", driverId); }
    public JsonObject rooftop(String id) { return findById("rooftops", "id", id); }

    private JsonObject findById(String list, String key, String id) {
        for (JsonElement e : state.getAsJsonArray(list))
            if (id != null && id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /** Creates a session for driverId and returns the cookie value (tests can pre-seed a cookie). */
    public String createSession(String driverId) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), driverId);
        return sid.toString();
    }

    /** Shortcut: make check-app-version return a MinAppVersion (required or optional) or null. */
    public synchronized void setUpgradeRequired(boolean upgrade, boolean required) {
        JsonObject v = state.getAsJsonObject("appVersion");
        v.addProperty("upgradeRequired", upgrade);
        v.addProperty("required", required);
    }

    /** Reloads seed.json into state and drops all sessions and the request log. */
    public synchronized void reset() {
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(seedPath)).getAsJsonObject();
            for (String k : new ArrayList<>(state.keySet())) state.remove(k);
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) state.add(e.getKey(), e.getValue());
            // Areas keep their seed data in seed-<area>.json beside seed.json, under keys of their own.
            try (java.util.stream.Stream<Path> files = Files.list(seedPath.toAbsolutePath().getParent())) {
                for (Path f : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted()::iterator) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet()) state.add(e.getKey(), e.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + seedPath.toAbsolutePath()
                    + " (run from the repo root or set -D" + SEED_PROPERTY + "=...)", e);
        }
        sessions.clear();
        requestLog.clear();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    // ---------------------------------------------------------------- lifecycle and HTTP plumbing

    private MemberApiServer(Path seedPath) { this.seedPath = seedPath; }

    /** Starts on 127.0.0.1 with an ephemeral port, seeded from -Dstubserver.seed or stubs/server/seed.json. */
    public static MemberApiServer start() {
        MemberApiServer s = new MemberApiServer(Paths.get(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
        s.reset();
        s.registerRoutes();
        // Each area of the app adds its paths in a file of its own.
        LandingRoutes.install(s);
        MainRoutes.install(s);
        AccountRoutes.install(s);
        BookingRoutes.install(s);
        RentalRoutes.install(s);
        SingleVinRoutes.install(s);
        RegistrationRoutes.install(s);
        CommonRoutes.install(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1", e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requestLog.add(method + " /" + path + (rawQuery == null ? "" : "?" + rawQuery));
            synchronized (this) {
                reply = dispatch(method, path, rawQuery, body, ex);
            }
        } catch (Exception e) {
            reply = fail(500, "Server error: " + e);
        }
        JsonObject env = new JsonObject();
        env.addProperty("success", reply.success);
        env.add("data", reply.data);
        env.addProperty("message", reply.message);
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (String[] h : reply.headers) ex.getResponseHeaders().add(h[0], h[1]);
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply dispatch(String method, String path, String rawQuery, String body, HttpExchange ex) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) params.put(route.names.get(i), decode(m.group(i + 1)));
            return route.handler.handle(new Req(method, path, body, params, parseQuery(rawQuery), cookies(ex), ex));
        }
        return fail(404, "Not found");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> c = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return c;
        for (String h : headers)
            for (String part : h.split(";")) {
                int i = part.indexOf('=');
                if (i > 0) c.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            }
        return c;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Starts the server and prints its base URL; runs until killed. */
    public static void main(String[] args) {
        MemberApiServer s = start();
        System.out.println("Member API replacement server (not the real service) at " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
