// Stand-in for the clinic's server (its patient API) that the app reaches at server_url: a plain
// HTTP server on 127.0.0.1 answering every API path resource with JSON computed from ClinicState.
// Start: java ru.jalnezo.stubs.clinicserver.ClinicServer [port] (default 18080).
package ru.jalnezo.stubs.clinicserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClinicServer {
    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One route: computes the answer (any object, written as JSON, or a {@link Reply}) from the request. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with its own HTTP status; the body of an HTML reply is a page written as is. */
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

    public static Reply html(String body) {
        return new Reply(200, "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>", true);
    }

    /** A JSON object from key, value pairs. */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** The request: path placeholders and the JSON body, read field by field (keys ignore case). */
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
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** The first of the keys present, looked up also in a nested "base" object. */
        public JsonElement get(String... keys) {
            JsonElement e = find(o(), keys), base = find(o(), "base");
            return e == null && base != null && base.isJsonObject() ? find(base.getAsJsonObject(), keys) : e;
        }

        public String s(String... keys) {
            JsonElement e = get(keys);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int i(String... keys) {
            try {
                return (int) Double.parseDouble(s(keys));
            } catch (RuntimeException ex) {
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
        for (String k : keys)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    public final ClinicState state;
    /** Paths called, in order (for assertions). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;

    public ClinicServer() throws IOException {
        this(DEFAULT_PORT);
    }

    public ClinicServer(int port) throws IOException {
        state = new ClinicState("http://127.0.0.1:" + port + "/");
        StartRoutes.register(this);
        ClinicRoutes.register(this);
        ReceptionRoutes.register(this);
        MessageRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    /** Adds a route: the path resource's value, e.g. "system_settings" or "name/{MEDORG_ID}/{IDR}". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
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
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, String> vars = new HashMap<>();
            Handler h = match(path, vars);
            Object result;
            synchronized (state) {
                result = h == null ? reply(404, "Нет такого метода: " + path)
                        : h.handle(new Req(path, vars, text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text)));
            }
            out = result instanceof Reply ? (Reply) result : reply(200, result);
        } catch (Exception e) {
            out = reply(e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e));
        }
        byte[] bytes = (out.html ? (String) out.body : GSON.toJson(out.body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (out.html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(out.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Handler match(String path, Map<String, String> vars) {
        if (routes.containsKey(path)) return routes.get(path);
        String[] got = path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] want = e.getKey().split("/");
            boolean ok = want.length == got.length && want.length > 1;
            for (int i = 0; i < want.length && ok; i++)
                if (want[i].startsWith("{")) vars.put(want[i].replaceAll("[{}]", ""), got[i]);
                else ok = want[i].equals(got[i]);
            if (ok) return e.getValue();
            vars.clear();
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ClinicServer(port).start();
        System.out.println("Clinic server replacement on http://127.0.0.1:" + port + "/");
    }
}
