/* Stand-in for the app's server: a small in-memory HTTP server on a loopback port, seeded from server/seed.json.
 * Route files (StartupRoutes, SignInRoutes, FileRoutes ...) register their paths in ROUTES below. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** Same 16 chars as the app's string resource request_key. */
    public static final String DEFAULT_KEY = "Yq7dK2pX9mWs4LvB";

    /** Every feature's route file; a new feature adds its registrar here. */
    private static final List<Consumer<StubServer>> ROUTES = List.of(
            StartupRoutes::register, SignInRoutes::register, FileRoutes::register, RelayRoutes::register, CallRoutes::register,
            SettingsRoutes::register, HomeRoutes::register, ProfileRoutes::register, VideoRoutes::register, ChatRoutes::register, GiftRoutes::register,
            MineRoutes::register);

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** A route: answers an object (sent as JSON) or a {@link Raw}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer {"code": code, "msg": msg}. */
    public static final class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer (pages, files, images). */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One multipart file part. */
    public static final class Part {
        public final String name, fileName, type;
        public final byte[] bytes;

        Part(String name, String fileName, String type, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: path, params (JSON / decrypted / form / multipart fields / query), files, session user. */
    public final class Req {
        public final String path, method, token;
        public final JsonObject params = new JsonObject();
        public final List<Part> parts = new ArrayList<>();
        public byte[] body;
        /** True when the body is none of JSON / encrypted / form / multipart (a raw file upload). */
        public boolean raw;

        Req(HttpExchange ex, byte[] body) {
            this.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            this.method = ex.getRequestMethod();
            String t = ex.getRequestHeaders().getFirst("token");
            this.token = t == null ? "" : t;
            this.body = body;
        }

        /** A param as text, or null. */
        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String name, int fallback) {
            String s = str(name);
            try {
                return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in user of the "token" header, or null. */
        public Db.User user() {
            return db.userByToken(token);
        }

        /** The signed-in user; answers "401" when the token is unknown. */
        public Db.User me() {
            Db.User u = user();
            if (u == null) throw new Fail("401", "登录已失效，请重新登录");
            return u;
        }
    }

    public final Db db;
    private final String key;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    /** Paths (e.g. "/app/api/user/info") whose requests fail with HTTP 500 until removed: a test's error paths. */
    public final java.util.Set<String> failing = ConcurrentHashMap.newKeySet();
    /** The paths of the requests answered so, in order. */
    public final List<String> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The route files' own state, one object per route class. */
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();

    private StubServer(int port, String key) throws IOException {
        this.key = key;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.db = new Db(this);
        ROUTES.forEach(r -> r.accept(this));
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_KEY);
    }

    public static StubServer start(int port, String requestKey) throws IOException {
        return new StubServer(port, requestKey);
    }

    /** Runs the stand-in alone: java server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18083).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers one handler under each of the paths (e.g. the switch and the legacy variant). */
    public void on(Handler h, String... paths) {
        for (String p : paths) {
            if (exact.put(("/" + p).replaceAll("/+", "/"), h) != null) throw new IllegalStateException("route twice: " + p);
        }
    }

    /** Keeps a route file's state with this server; part(type) finds it again. */
    <T> T keep(T part) {
        parts.put(part.getClass(), part);
        return part;
    }

    <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    /** Registers a handler for every path starting with the prefix (files, pages). */
    public void under(String prefix, Handler h) {
        prefixes.put(("/" + prefix).replaceAll("/+", "/"), h);
    }

    /** The standard answer {"code","msg","data"}. */
    public static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return answer("200", "成功", data);
    }

    /** A small ordered map for answer data: map("k1", v1, "k2", v2 ...). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The AES key of encrypted request bodies (also handed to the app's pages as aesKey). */
    public String requestKey() {
        return key;
    }

    /** Where uploaded and seeded files are served: visitPath + key. */
    public String visitPath() {
        return baseUrl() + "files/";
    }

    // ---- test API ----

    /** The last SMS code issued for the phone, or null. */
    public String issuedCode(String phone) {
        synchronized (db) {
            Db.Sms s = db.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** The text of the last captcha image shown for the phone, or null. */
    public String issuedCaptcha(String phone) {
        synchronized (db) {
            Db.Sms s = db.sms.get(phone);
            return s == null ? null : s.captcha;
        }
    }

    /** The only way a balance grows. */
    public void credit(String userId, int amount) {
        synchronized (db) {
            db.user(userId).juzi += amount;
        }
    }

    public Db.User user(String userId) {
        synchronized (db) {
            return db.user(userId);
        }
    }

    public Db.User userByPhone(String phone) {
        synchronized (db) {
            return db.userByPhone(phone);
        }
    }

    /** Signs a user in without the app (e.g. a second user in a test); returns its token. */
    public String signIn(String userId) {
        synchronized (db) {
            return db.session(db.user(userId));
        }
    }

    /** Sets a flag of basicInfo's featureSwitch (e.g. "switch" false for the legacy branches). */
    public void setSwitch(String name, boolean on) {
        synchronized (db) {
            db.seed.featureSwitch.put(name, on);
        }
    }

    /** Stored bytes of an uploaded file, or null. */
    public byte[] file(String key) {
        synchronized (db) {
            return db.files.get(key);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex, readAll(ex.getRequestBody()));
            parse(r, ex);
            Handler h = exact.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (r.path.startsWith(e.getKey())) h = e.getValue();
                }
            }
            if (failing.contains(r.path)) {
                failed.add(r.path);
                out = new Raw(500, "application/json", new byte[0]);
            } else if (h == null) {
                System.err.println("[stub server] no route: " + r.path);
                out = new Raw(404, "application/json", GSON.toJson(answer("404", "接口不存在", null)).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (db) {
                    out = h.handle(r);
                }
            }
        } catch (Fail f) {
            out = answer(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = answer("500", "服务器错误", null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (raw.bytes.length > 0) ex.getResponseBody().write(raw.bytes);
        ex.close();
    }

    private void parse(Req r, HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(r.params, query);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if ("1".equals(ex.getRequestHeaders().getFirst("X-Encrypted"))) {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            text = new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) json(r.params, text);
        } else if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(r, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(r.params, text);
        } else if (text.startsWith("{")) {
            json(r.params, text);
        } else {
            r.raw = r.body.length > 0;
        }
    }

    private static void json(JsonObject into, String text) {
        JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
    }

    private static void form(JsonObject into, String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.addProperty(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: file parts go to r.parts, plain fields to r.params. */
    private static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split);
            byte[] bytes = chunk.substring(split + 4, Math.max(split + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name"), fileName = headerValue(head, "filename");
            if (fileName == null) {
                r.params.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                r.parts.add(new Part(name, fileName, m.find() ? m.group(1) : "application/octet-stream", bytes));
            }
        }
    }

    private static String headerValue(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
