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
    /** Answers a request's params with a JSON reply, a plain text one, or bytes. */
    public interface Handler {
        Object answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();
    private final Map<String, JSONObject> recharges = new HashMap<>();
    private final Map<String, JSONObject> shares = new HashMap<>();
    private final Map<String, String> orders = new LinkedHashMap<>();
    private String appSecret = "";
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();
    private int connectsSeq;
    private final Map<String, String> faceResults = new HashMap<>();
    private final Map<String, JSONObject> notices = new HashMap<>();
    private final Map<String, JSONObject> popups = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, JSONObject> upgrades = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> underAge = new ArrayList<>();

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        handle("/openapiv2/sdk-config.html", params -> {
            JSONObject config = games.get(params.get("game_key"));
            return config == null ? reply(404, "unknown game", null) : reply(200, "ok", config);
        });
        handle("/openapiv2/stats.html", params -> reply(200, "ok", null));
        handle("/openapiv2/pay-init.html", this::payInit);
        handle("/v3/netpay/pay", this::pay);
        handle("/v3/netpay/ministat", params -> {
            String status = orders.get(params.get("porder"));
            return status == null ? "0" : status;
        });
        handle("/openapiv2/pay-tips.html", params -> reply(200, "ok", new JSONObject()
                .put("detail", "status " + params.get("status"))
                .put("tips", new JSONArray().put("0".equals(params.get("status")) ? "Paid" : "The order may take minutes to arrive")
                        .put("Ask the service desk with order " + params.get("channel_id")))));
        handle("/openapiv2/gbcoupon-getNew.html", this::newCoupon);
        handle("/openapiv2/share-config.html", params -> {
            JSONObject share = shares.get(params.get("game_key"));
            return share == null ? reply(404, "nothing to share", null) : reply(200, "ok", share);
        });
        handle("/facedetector/index.html", this::faceTicket);
        handle("/facedetector/report.html", params -> {
            synchronized (this) {
                if ("0".equals(params.get("code"))) faceResults.put(params.get("orderNo"), params.get("faceId"));
            }
            return reply(200, "ok", null);
        });
        handle("/openapiv2/complaint-notice.html", params -> {
            synchronized (this) {
                JSONObject notice = notices.get(params.get("game_key"));
                if (notice != null) return reply(200, "ok", notice);
                return underAge.contains(params.get("state")) ? reply(10605, "under age", null) : reply(404, "no notice", null);
            }
        });
        handle("/openapiv2/complaint-closeNotice.html", params -> {
            synchronized (this) {
                JSONObject notice = notices.get(params.get("game_key"));
                if (notice == null || !String.valueOf(notice.optInt("id")).equals(params.get("nid"))) return reply(404, "no such notice", null);
                notices.remove(params.get("game_key"));
                return reply(200, "ok", null);
            }
        });
        handle("/openapiv2/underage-popup.html", params -> popups.containsKey(params.get("game_key"))
                ? reply(200, "ok", popups.get(params.get("game_key"))) : reply(404, "no popup", null));
        handle("/openapiv2/boxVip-upgrade.html", params -> upgrades.containsKey(params.get("game_key"))
                ? reply(200, "ok", upgrades.get(params.get("game_key"))) : reply(404, "no upgrade", null));
        handle("/openapiv2/boxVip-read.html", params -> {
            upgrades.remove(params.get("game_key"));
            return reply(200, "ok", null);
        });
        handle("/openapiv2/trace.html", params -> params.containsKey("traceKey")
                ? reply(200, "ok", null) : reply(400, "no trace key", null));
        handle("/openapiv2/log.html", params -> {
            new JSONArray(params.get("logs"));
            return reply(200, "ok", null);
        });
        handle("/openapiv2/onekey-auth.html", params -> {
            String number = CmAuthHelper.getInstance().verifyToken(params.get("token"));
            if (number == null) return reply(401, "invalid token", null);
            String uid = "u" + Math.abs(number.hashCode());
            return reply(200, "ok", new JSONObject().put("uid", uid)
                    .put("state", UUID.randomUUID().toString()).put("access_token", UUID.randomUUID().toString())
                    .put("name", number).put("nick", CmAuthHelper.mask(number))
                    .put("avatar", "https://m.operator.example/avatar/" + uid + ".png"));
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

    /** The recharge data pay-init answers for the game key; youbi_balance drives channel "0". */
    public void registerRecharge(String gameKey, JSONObject data) {
        recharges.put(gameKey, data);
    }

    /** The notice complaint-notice answers for the game key until the user closes it for good. */
    public synchronized void registerNotice(String gameKey, JSONObject notice) {
        notices.put(gameKey, notice);
    }

    /** A user (by state) that complaint-notice answers 10605 for when the game has no notice. */
    public synchronized void markUnderAge(String state) {
        underAge.add(state);
    }

    /** The under-age popup's config for the game key. */
    public void registerPopup(String gameKey, JSONObject popup) {
        popups.put(gameKey, popup);
    }

    /** The vip upgrade boxVip-upgrade answers for the game key until boxVip-read marks it read. */
    public void registerUpgrade(String gameKey, JSONObject upgrade) {
        upgrades.put(gameKey, upgrade);
    }

    /** What share-config answers for the game key. */
    public void registerShare(String gameKey, JSONObject share) {
        shares.put(gameKey, share);
    }

    /** The secret the pay path checks signatures with. */
    public void setAppSecret(String secret) {
        appSecret = secret;
    }

    /** The status ministat answers for an order: "0" unpaid, "1" paid, "3" cancelled. */
    public synchronized Map<String, String> orders() {
        return new LinkedHashMap<>(orders);
    }

    /** Billing answers unpaid until a test marks the order paid. */
    public synchronized void markPaid(String orderId) {
        orders.put(orderId, "1");
    }

    /** A coupon that gbcoupon-getNew hands out, once, for the game key. */
    public synchronized void offerCoupon(String gameKey, JSONObject coupon) {
        if (!coupons.containsKey(gameKey)) coupons.put(gameKey, new ArrayList<JSONObject>());
        coupons.get(gameKey).add(coupon);
    }

    /** The next coupon offered to the game, with connects: the ones sent, else new ones for an hour. */
    private synchronized JSONObject newCoupon(Map<String, String> params) throws JSONException {
        String sent = params.get("connects");
        JSONObject connects = sent == null || sent.isEmpty() ? new JSONObject().put("seq", ++connectsSeq)
                .put("cmd", new JSONObject().put("expire", System.currentTimeMillis() / 1000 + 3600)) : new JSONObject(sent);
        List<JSONObject> offered = coupons.get(params.get("game_key"));
        JSONObject reply = offered == null || offered.isEmpty() ? reply(404, "no new coupon", null)
                : reply(200, "ok", offered.remove(0));
        return reply.put("connects", connects);
    }

    /** 201 for an order verified before, else a ticket for the user; a request without appid fails. */
    private synchronized JSONObject faceTicket(Map<String, String> params) throws JSONException {
        String orderNo = params.get("orderNo");
        if (faceResults.containsKey(orderNo)) return reply(201, "verified before", null);
        if (params.get("appid") == null || params.get("appid").isEmpty()) return reply(400, "no appid", null);
        return reply(200, "ok", new JSONObject().put("faceId", UUID.randomUUID().toString()).put("orderNo", orderNo)
                .put("appId", params.get("appid")).put("nonce", UUID.randomUUID().toString().substring(0, 8))
                .put("userId", params.get("uid")).put("sign", md5(orderNo + params.get("uid") + appSecret)));
    }

    private JSONObject payInit(Map<String, String> params) throws JSONException {
        JSONObject data = recharges.get(params.get("game_key"));
        if (data == null) return reply(404, "no recharge for game", null);
        data = new JSONObject(data.toString());
        int balance = data.optInt("youbi_balance");
        data.put("youbi_amount", balance);
        JSONArray channels = data.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if ("0".equals(c.optString("id"))) c.put("available", balance >= Integer.parseInt(params.get("money")));
        }
        return reply(200, "ok", data);
    }

    private synchronized JSONObject pay(Map<String, String> params) throws JSONException {
        Map<String, String> signed = new java.util.TreeMap<>(params);
        String sign = signed.remove("sign");
        String time = signed.remove("time");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String expected = md5("/pay&" + time + "&" + appSecret + "&" + sb).substring(10, 20);
        if (!expected.equals(sign)) return reply(403, "bad sign", null);
        String order = "P" + (orders.size() + 1);
        if ("exchange".equals(params.get("ac"))) {
            JSONObject data = recharges.get(params.get("game_key"));
            int money = Integer.parseInt(params.get("money"));
            if (data == null || data.optInt("youbi_balance") < money) return reply(402, "youbi not enough", null);
            data.put("youbi_balance", data.optInt("youbi_balance") - money);
            orders.put(order, "1");
            return reply(200, "ok", new JSONObject().put("ordernum", order).put("status", 1));
        }
        orders.put(order, "0");
        return reply(200, "ok", new JSONObject().put("order", order));
    }

    private static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        Object body;
        try {
            body = handler == null ? reply(404, "no such path", null) : handler.answer(params);
            if (handler == null) status = 404;
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"code\":500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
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
