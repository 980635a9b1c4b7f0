// Replacement of the app's own server, which can't be had: a small HTTP server on this machine
// that keeps its data in memory, loaded at start from the seed/*.json files beside it, and
// answers the app's endpoints by doing the work on that data. Each part of the app's API is a
// class of its own here that registers its routes (Accounts, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MerchantServer {

    /** All the server's data: one member per seed file key ("stores", "apps", ...). */
    public final JsonObject data = new JsonObject();
    /** Login tokens, each to the id of its store. */
    final Map<String, String> sessions = new HashMap<>();
    final File home;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String[] params;
        public Map<String, String> query = new HashMap<>();
        public byte[] body;
        public String token;
        public String contentType;
        public String base;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return JsonParser.parseString(text()).getAsJsonObject();
        }
    }

    public static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static class Route {
        String method;
        Pattern pattern;
        Handler handler;
    }

    public MerchantServer(File home) throws IOException {
        this.home = home;
        File[] seeds = new File(home, "seed").listFiles((dir, name) -> name.endsWith(".json"));
        for (File seed : seeds) {
            JsonObject part = JsonParser.parseString(Files.readString(seed.toPath())).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        http = HttpServer.create();
        http.createContext("/", this::serve);
        new Accounts(this);
        new MyAccount(this);
        new Settings(this);
        new Catalog(this);
        new Orders(this);
    }

    /** Starts a server with fresh seed data on localhost at {@code port}. */
    public static MerchantServer start(int port) throws IOException {
        MerchantServer server = new MerchantServer(new File("stubs/server"));
        server.http.bind(new InetSocketAddress("localhost", port), 0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers {@code handler} for {@code method} on {@code path}, where each {x} matches one segment. */
    void route(String method, String path, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile("/" + path.replaceAll("\\{[^/]+}", "([^/]+)"));
        route.handler = handler;
        routes.add(route);
    }

    static Reply text(String body) {
        return new Reply(200, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static Reply json(JsonElement body) {
        return new Reply(200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply status(int status, String body) {
        return new Reply(status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    /** The member of array {@code list} whose {@code key} is {@code value}, or null. */
    public JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the store that {@code token} was given to at login, or null. */
    public String sessionStore(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The store that {@code token} was given to at login, or null. */
    JsonObject storeOf(String token) {
        String id = sessionStore(token);
        return id == null ? null : find("stores", "id", id);
    }

    JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = status(404, "Not Found");
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.body = in.readAllBytes();
            request.token = exchange.getRequestHeaders().getFirst("x-access-token");
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String path = exchange.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(request.method) && matcher.matches()) {
                    request.params = new String[matcher.groupCount()];
                    for (int i = 0; i < request.params.length; i++) {
                        request.params[i] = URLDecoder.decode(matcher.group(i + 1).replace("+", "%2B"), "UTF-8");
                    }
                    synchronized (data) {
                        reply = route.handler.handle(request);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(400, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the server alone: {@code MerchantServer [port]}. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("replacement server on http://localhost:" + (args.length > 0 ? args[0] : "18080") + "/");
    }
}
