// Stand-in for the clinic's server (its patient API) that the app reaches at server_url: a plain
// HTTP server on 127.0.0.1 answering every API path resource with JSON computed from ClinicState.
// Start: java ru.jalnezo.stubs.clinicserver.ClinicServer [port] (default 18080).
package ru.jalnezo.stubs.clinicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClinicServer {
    public static final int DEFAULT_PORT = 18080;

    /** One route: computes the answer (an object written as JSON, or a {@link Reply}) from the request. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with its own HTTP status; a String body of an HTML reply is written as is. */
    public static final class Reply {
        final int status;
        final Object body;
        final boolean html;

        Reply(int status, Object body, boolean html) {
            this.status = status;
            this.body = body;
            this.html = html;
        }
    }

    public static Reply reply(int status, Object body) {
        return new Reply(status, body, false);
    }

    public static Reply html(String page) {
        return new Reply(200, page, true);
    }

    /** The request: path placeholders, and the JSON body read field by field (keys ignore case). */
    public static final class Req {
        public final String path;
        public final Map<String, String> vars;
        public final JsonElement body;

        Req(String path, Map<String, String> vars, JsonElement body) {
            this.path = path;
            this.vars = vars;
            this.body = body;
        }

        public JsonObject o() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** The first of the keys present (case-insensitive), looked up also in a nested "base" object. */
        public JsonElement get(String... keys) {
            JsonElement e = find(o(), keys);
            if (e == null) {
                JsonElement base = find(o(), "base");
                if (base != null && base.isJsonObject()) e = find(base.getAsJsonObject(), keys);
            }
            return e;
        }

        public String s(String... keys) {
            JsonElement e = get(keys);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int i(String... keys) {
            try {
                String v = s(keys);
                return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public boolean b(String... keys) {
            return "true".equalsIgnoreCase(s(keys));
        }

        public int var(String name) {
            return Integer.parseInt(vars.get(name));
        }
    }

    static JsonElement find(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k);
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull()) return e.getValue();
        }
        return null;
    }

    public final ClinicState state;
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Paths called, in order (for assertions). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int port;

    public ClinicServer() throws IOException {
        this(DEFAULT_PORT);
    }

    public ClinicServer(int port) throws IOException {
        this.port = port;
        this.state = new ClinicState(baseUrl());
        StartRoutes.register(this);
        ClinicRoutes.register(this);
        ReceptionRoutes.register(this);
        MessageRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Adds a route: the path resource's value, e.g. "system_settings" or "name/{MEDORG_ID}/{IDR}". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public Set<String> routes() {
        return routes.keySet();
    }

    public ClinicServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        calls.add(path);
        Reply out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonElement body = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            Map<String, String> vars = new HashMap<>();
            Handler h = match(path, vars);
            if (h == null) {
                out = reply(404, "Нет такого метода: " + path);
            } else {
                Object result;
                synchronized (state) {
                    result = h.handle(new Req(path, vars, body));
                }
                out = result instanceof Reply ? (Reply) result : reply(200, result);
            }
        } catch (Exception e) {
            out = reply(e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e.getMessage()));
        }
        byte[] bytes = (out.html ? (String) out.body : gson.toJson(out.body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(out.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Handler match(String path, Map<String, String> vars) {
        Handler h = routes.get(path);
        if (h != null) return h;
        String[] got = path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] want = e.getKey().split("/");
            if (want.length != got.length || !e.getKey().contains("{")) continue;
            Map<String, String> found = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < want.length && ok; i++) {
                if (want[i].startsWith("{")) found.put(want[i].substring(1, want[i].length() - 1), got[i]);
                else ok = want[i].equals(got[i]);
            }
            if (ok) {
                vars.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        ClinicServer s = new ClinicServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Clinic server replacement on " + s.baseUrl() + " (" + s.routes().size() + " routes)");
    }
}
