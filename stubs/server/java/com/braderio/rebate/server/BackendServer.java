/*
 * Stand-in for the app's backend (the server behind ApiService), which can't be had: a small HTTP server on
 * 127.0.0.1 with its own store, seeded from the data files in stubs/server/resources/server/. Each area of the API
 * registers its endpoints here (see the *Api classes) and answers them by doing the work on the store.
 */
package com.braderio.rebate.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Answers one endpoint: returns the whole JSON body (usually from {@link Call#ok} or {@link Call#fail}). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    static final Gson GSON = new Gson();

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts a server on 127.0.0.1 at port (0: a free one) with every area's endpoints. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        AccountApi.register(server);
        HomeApi.register(server);
        SearchApi.register(server);
        GoodsApi.register(server);
        LimitApi.register(server);
        MainApi.register(server);
        BrokeApi.register(server);
        MeApi.register(server);
        MsgApi.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Handler handler = routes.get(path);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (handler == null) {
                status = 404;
                body = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                Object reply;
                synchronized (store) {
                    reply = handler.handle(new Call(this, path, params));
                }
                body = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                if (reply instanceof byte[]) type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
                if (reply instanceof URI) {
                    status = 302;
                    exchange.getResponseHeaders().set("Location", reply.toString());
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status != 500 && status != 404 ? type : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The JSON body for a reply: {code, msg, data}. */
    static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }
}
