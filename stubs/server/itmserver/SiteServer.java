/*
 * Stand-in for the site's REST server (<site address>/api/...), which can't be had here. Tests and
 * the start command run it inside their own JVM on the loopback address. It is not part of the app:
 * it is built with the test sources only. Each part of the app has its own handler class; this
 * class routes a request to the route that its path names, answers an unknown token with HTTP 401
 * and serves the uploaded files back.
 */
package itmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SiteServer {

    /** One endpoint: answers a JSONObject, JSONArray or String (HTTP 200), or a Reply. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A reply with its own status, body and content type; thrown or returned by a route. */
    public static final class Reply extends RuntimeException {
        final int status;
        final byte[] body;
        final String type;

        public Reply(int status, byte[] body, String type) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public Reply(int status, Object json) {
            this(status, String.valueOf(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    public static final String UPLOADS = "/uploads/";

    public final Store store;
    private final HttpServer http;
    /** Routes by path; a path that ends in "/" takes the rest of the path as Call.tail. */
    private final Map<String, Route> routes = new TreeMap<>();
    private final Set<String> anyToken = new HashSet<>();

    private SiteServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        StartHandlers.register(this);
        ProfileHandlers.register(this);
        MyItemsHandlers.register(this);
        DevicesHandlers.register(this);
        AddEditHandlers.register(this);
        AuditHandlers.register(this);
        BulkHandlers.register(this);
        TicketListHandlers.register(this);
        TicketInfoHandlers.register(this);
        ProcurementHandlers.register(this);
    }

    /** Starts a server over a fresh copy of the seed, on the given port (0: a free one). */
    public static SiteServer start(int port) throws IOException {
        SiteServer server = new SiteServer(Store.fromSeed(), port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The site address to type into the app, such as http://127.0.0.1:8080. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers a route under "/api" + path. */
    public void on(String path, Route route) {
        if (routes.put("/api" + path, route) != null) {
            throw new IllegalStateException("two routes for /api" + path);
        }
    }

    /** Registers a route that answers an unknown token itself, as auto-login does. */
    public void onWithAnyToken(String path, Route route) {
        on(path, route);
        anyToken.add("/api" + path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(this, exchange);
            reply = dispatch(call);
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, Json.obj("status", "error", "message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call) throws Exception {
        if (call.path.startsWith(UPLOADS)) {
            byte[] file = store.file(call.path.substring(UPLOADS.length()));
            if (file == null) {
                return new Reply(404, Json.obj("status", "fail", "msg", "Not found"));
            }
            return new Reply(200, file, "application/octet-stream");
        }
        // A token header is answered only for a known token.
        String token = call.header("token");
        if (token != null && !token.isEmpty() && store.userByToken(token) == null && !anyToken.contains(call.path)) {
            throw unauthorized();
        }
        Route route = routes.get(call.path);
        if (route == null) {
            // The longest registered prefix that ends in "/"
            String best = null;
            for (String path : routes.keySet()) {
                if (path.endsWith("/") && call.path.startsWith(path) && (best == null || path.length() > best.length())) {
                    best = path;
                }
            }
            if (best == null) {
                return new Reply(404, Json.obj("status", "fail", "msg", "No route " + call.path));
            }
            call.tail = call.path.substring(best.length());
            route = routes.get(best);
        }
        Object result;
        synchronized (store) {
            result = route.handle(call);
        }
        if (result instanceof Reply) {
            return (Reply) result;
        }
        return new Reply(200, result instanceof JSONObject || result instanceof JSONArray ? result : String.valueOf(result));
    }

    public static Reply unauthorized() {
        return new Reply(401, Json.obj("status", "fail", "msg", "Unauthorized"));
    }
}
