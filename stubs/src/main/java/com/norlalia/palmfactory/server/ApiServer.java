// Stand-in for the app's server (BuildConfig.BASE_URL), which is not available: an HTTP server on
// this machine's loopback that answers the calls ApiService declares from the data in Store.
package com.norlalia.palmfactory.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiniu.android.storage.UploadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ApiServer {
    /** The system property BuildConfig.BASE_URL is read from. */
    public static final String BASE_URL_PROPERTY = "palmfactory.baseUrl";
    /** The path of the app's own base URL; every call lives under it. */
    private static final String PREFIX = "/api/";

    /** Answers one call with a ResultBean-shaped envelope. */
    interface Handler {
        JsonObject handle(Request request);
    }

    final Store store;
    private final HttpServer http;
    /** The route table: calls anyone may make, and calls that need a signed-in user. */
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> signedIn = new HashMap<>();

    private ApiServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server once per JVM and points the app at it through the system property, which
     * BuildConfig reads when it is first used. When the property is already set (by an earlier
     * start, or on the command line) nothing is started and that URL stays.
     */
    public static synchronized String startOnce() throws IOException {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null) {
            url = start().baseUrl();
            System.setProperty(BASE_URL_PROPERTY, url);
            System.setProperty(UploadManager.UP_HOST_PROPERTY, url.replace(PREFIX, FileCalls.UP_HOST));
        }
        return url;
    }

    /** A new server with the seeded data, on 127.0.0.1 and a free port. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer(Store.load("/server/data.json"));
        UserCalls.register(server);
        MarketingCalls.register(server);
        CustomerCalls.register(server);
        StatisticsCalls.register(server);
        ClockCalls.register(server);
        FileCalls.register(server);
        MineCalls.register(server);
        CompanyCalls.register(server);
        CollectionCalls.register(server);
        CircleCalls.register(server);
        CardCalls.register(server);
        DataCalls.register(server);
        ApprovalCalls.register(server);
        MyLogCalls.register(server);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a daemon
        // starter keeps the server from holding a finished run's JVM open.
        Thread starter = new Thread(server.http::start, "api-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    void open(String path, Handler handler) {
        open.put(path, handler);
    }

    void signedIn(String path, Handler handler) {
        signedIn.put(path, handler);
    }

    /** Serves the paths under prefix with the handler's own HTTP answers, outside the envelope. */
    void context(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject reply = fail(200, msg);
        reply.add("data", data);
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        return ok("成功", data);
    }

    /** A failure envelope; CommonSubscriber shows its msg, TokenSubscriber treats status 1 as signed out. */
    static JsonObject fail(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Every answer is HTTP 200 with the envelope, as the subscribers read status from it. */
    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, "服务器错误: " + e);
        }
        byte[] body = reply.toString().replace(FileCalls.FILES, baseUrl() + FileCalls.PATH).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        // @Query and @QueryMap come in the URL, @Field in a form body, @Body maps as JSON.
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = Store.bytes(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        if (type.startsWith("application/json")) {
            JsonObject json = Store.GSON.fromJson(body, JsonObject.class);
            for (String name : json.keySet()) {
                params.put(name, Store.str(json, name));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(body, params);
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        Request request = new Request(params, token == null ? "" : token);
        request.body = raw;
        request.type = type;

        if (open.containsKey(path)) {
            return open.get(path).handle(request);
        }
        if (!signedIn.containsKey(path)) {
            return fail(404, "服务器没有这个接口: " + path);
        }
        JsonObject session = store.find("sessions", "token", request.token);
        request.user = session == null ? null : store.find("users", "userid", Store.str(session, "userid"));
        if (request.user == null) {
            return fail(1, "登录已失效，请重新登录");
        }
        return signedIn.get(path).handle(request);
    }

    private static void readForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
