package com.raltebex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's back end (not part of the app): a small HTTP server on 127.0.0.1 that
 * answers the app's URLs by path from the in-memory {@link Store}. Requests are GET (query) or
 * POST (form or JSON body); unknown parameters (signing, common ones) are ignored; the user is the
 * one that user_id + token (issued at login) name. Envelopes: ApiHelper calls get
 * {"success":1,"err_code":0,"err_msg":"","result":...} or {"success":0,"err_code":int,...}; the
 * Volley calls (paths in {@link Handlers}) get err_code as a numeric string; the geocoder answers
 * raw JSON. Start: main(args) with the port as first argument or -Draltebex.port (0 = free).
 */
public class StubServer {

    public static final String SEED = "raltebex-seed.json";

    /** A failed answer: err_code and err_msg. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A JSON answer sent as it is, without the envelope. */
    public static class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** srvB: an answer sent as bytes of a content type (images), without the envelope. */
    public static class Bytes {
        final String type;
        final byte[] data;

        public Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public interface Handler {
        /** The result object (a map, a bean, or "" for none), a Raw answer, or throws Fail. */
        Object handle(Req r) throws Fail;
    }

    static class Route {
        final boolean volley;
        final Handler handler;

        Route(boolean volley, Handler handler) {
            this.volley = volley;
            this.handler = handler;
        }
    }

    /** One request: its path and parameters (query, form or JSON body). */
    public static class Req {
        public final String path;
        public final Map<String, String> p;
        final Store store;

        // srvB: the raw body and its Content-Type (multipart uploads)
        public byte[] body = new byte[0];
        public String type = "";

        Req(String path, Map<String, String> p, Store store) {
            this.path = path;
            this.p = p;
            this.store = store;
        }

        public String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        public int num(String k, int def) {
            try {
                return Integer.parseInt(str(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String k, double def) {
            try {
                return Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The logged-in user (user_id + token, or user_code) or null. */
        public Store.User user() {
            String token = p.containsKey("token") ? p.get("token") : p.get("user_code");
            return store.sessionUser(p.get("user_id"), token);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store;
    final Map<String, Route> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;

    public StubServer() {
        this(Store.load(SEED));
    }

    public StubServer(Store store) {
        this.store = store;
        Handlers.register(this, store);
    }

    public Store store() {
        return store;
    }

    /** Adds an ApiHelper-style route (err_code int). */
    public void api(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    /** Adds a Volley-style route (err_code numeric string). */
    public void volley(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    /** Starts on 127.0.0.1 at port (0 = a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "Sends" an SMS: the server's log is the phone. */
    public static void sms(String mobile, String text) {
        System.out.println("[stub-server] SMS to " + mobile + ": " + text);
    }

    private void serve(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] bytes = null;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] in = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (in.length > 0 && !type.contains("multipart/")) {
                String text = new String(in, StandardCharsets.UTF_8);
                if (type.contains("json") || text.trim().startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
                    }
                } else {
                    parseForm(text, params);
                }
            }
            Route route = routes.get(path);
            if (route == null && path.endsWith("/")) {
                route = routes.get(path.substring(0, path.length() - 1));
            }
            if (route == null) {
                status = 404;
                body = "{\"success\":0,\"err_code\":404,\"err_msg\":\"no such path: " + path + "\",\"result\":\"\"}";
            } else {
                Req req = new Req(path, params, store);
                req.body = in;
                req.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Object a = answer(route, req);
                if (a instanceof Bytes) {
                    // srvB: an image or file answer
                    contentType = ((Bytes) a).type;
                    bytes = ((Bytes) a).data;
                }
                body = a instanceof String ? (String) a : "";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"success\":0,\"err_code\":500,\"err_msg\":\"" + e + "\",\"result\":\"\"}";
        }
        byte[] out = bytes != null ? bytes : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(Route route, Req req) {
        JsonObject env = new JsonObject();
        try {
            Object result = route.handler.handle(req);
            if (result instanceof Bytes) {
                return result;
            }
            if (result instanceof Raw) {
                return GSON.toJson(((Raw) result).body);
            }
            env.addProperty("success", 1);
            if (route.volley) {
                env.addProperty("err_code", "0");
            } else {
                env.addProperty("err_code", 0);
            }
            env.addProperty("err_msg", "");
            env.add("result", GSON.toJsonTree(result == null ? "" : result));
        } catch (Fail f) {
            env.addProperty("success", 0);
            if (route.volley) {
                env.addProperty("err_code", String.valueOf(f.code));
            } else {
                env.addProperty("err_code", f.code);
            }
            env.addProperty("err_msg", f.getMessage());
            env.addProperty("result", "");
        }
        return GSON.toJson(env);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Starts the server: port from the first argument or -Draltebex.port (default 8080; 0 = free). */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("raltebex.port", "8080"));
        StubServer server = new StubServer();
        port = server.start(port);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + port
                + "  (run the app or tests with -Draltebex.server=http://127.0.0.1:" + port + ")");
        Thread.currentThread().join();
    }
}
