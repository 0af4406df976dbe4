package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.m4399.operate.CmAuthHelper;

/**
 * Stand-in for the platform's servers (the https://….example hosts the SDK names), for tests and
 * tries: one HTTP server on 127.0.0.1 that answers each path from what the request carries (a
 * one-key token is redeemed at the carrier stand-in, CmAuthHelper). Point
 * the SDK at it with Sdk.Options.setHosts, giving address() for each platform domain.
 */
public class PlatformServer {
    /** Answers a request's params with a JSON reply. */
    public interface Handler {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        handle("/openapiv2/sdk-config.html", params -> {
            JSONObject config = games.get(params.get("game_key"));
            return config == null ? reply(404, "unknown game", null) : reply(200, "ok", config);
        });
        handle("/openapiv2/stats.html", params -> reply(200, "ok", null));
        handle("/openapiv2/trace.html", params -> params.containsKey("traceKey")
                ? reply(200, "ok", null) : reply(400, "no trace key", null));
        handle("/openapiv2/log.html", params -> {
            new JSONArray(params.get("logs"));
            return reply(200, "ok", null);
        });
        handle("/openapiv2/onekey-auth.html", params -> {
            String number = CmAuthHelper.getInstance().verifyToken(params.get("token"));
            if (number == null) return reply(401, "invalid token", null);
            return reply(200, "ok", new JSONObject().put("uid", "u" + Math.abs(number.hashCode()))
                    .put("state", UUID.randomUUID().toString()).put("access_token", UUID.randomUUID().toString()));
        });
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, as Sdk.Options.setHosts takes them. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The config that sdk-config answers for the game key. */
    public void registerGame(String gameKey, JSONObject config) {
        games.put(gameKey, config);
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The params of each request that reached path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    public static JSONObject reply(int code, String message, Object result) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        return result == null ? json : json.put("result", result);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        synchronized (this) {
            if (!received.containsKey(path)) received.put(path, new ArrayList<Map<String, String>>());
            received.get(path).add(params);
        }
        Handler handler = handlers.get(path);
        int status = 200;
        String body;
        try {
            body = handler == null ? reply(404, "no such path", null).toString() : handler.answer(params).toString();
            if (handler == null) status = 404;
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"code\":500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
