/*
 * Stand-in for the Mi game SDK's server, which is not part of this project. It answers the paths
 * UrlPath names on the base URL of the settings (127.0.0.1 here), and does the server's work in
 * memory: it checks each request's app, signatures and RSA-wrapped data as HttpSender sends them,
 * keeps users, tokens and orders, and answers as HttpSender expects: code 1 with RSA-wrapped data,
 * or an error code and desc. Payment providers do not reach it: an order stays unpaid until
 * markPaid is called for it.
 */
package sdkserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mgp.sdk.migamesdk.util.RSAHelper;
import com.xiaomi.mgp.sdk.migamesdk.util.SignUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.StampUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    private static final String TAG = "SdkServer";
    /**
     * The one app registered here, and the key its requests are signed with.
     */
    private static final long APP_ID = 20200001L;
    private static final String APP_KEY = "57ed992ee1f30e69f1d83a945e29dc74";
    /**
     * The WeChat Pay merchant account that payment fields are made for.
     */
    private static final String WECHAT_APP_ID = "wx5d1c2b3a49687f01";
    private static final String WECHAT_PARTNER_ID = "1900000109";
    private static final String WECHAT_PAY_KEY = "c7a1f0e9d2b34a5f8e6d7c0b1a2f3e4d";
    /**
     * Partners of the keys in the settings: the server's private key and the client's public key.
     */
    private static final String SERVER_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCmmqgvzeMnzHrXXOZg56rKme/F+GVDmlMvhj6zvR4ecfVzeQvn1NhhSwyPMVwxgsraG8aDNd64UVViAP+n2XtElZXF/YtoUTs4Xj1OcBYjMBrZPiPoXrliukOYPblv04F5lnKBtxQUHwB2yEJX2sfmqTSIJMIyS5buxuGuWQ8v2F8YJkE/4fC8qxf3+e32HJCYEq9d72oovhbSW5towBb6hD2itLtR6eEbaKg6wMCluMqfponIppej29xLNPBjgerwrtQ1ZE1Ccz/mwslQX0KVR/swM+C/s3yFgTZPIVyG0MdgJQj8BUlVxiU3rb6ocIQONmBnxhC1E3h3+rGZb+cxAgMBAAECggEAEPbeCdIX34FTf9LylWr5idw/XUP0Abx43HW5tEEdTEHT2bB5bR+P8eY7ruf6iIMWJzvdTJaDaXbEsDBEWAHN6relks3EsHhXBKAZ8373zhjznuvUKbDdhSdMwzeDxpZ9kFUorzsmZP8cI7wz/zCkmsDfe75sdMUcJw+iwsdIQ9mE2IUAfPFoG/pD3A+2BMjUMXBVyEB1dPtQ2p2CJuog7Upz18JAJWMrPz45T1z0d++jQA52WGlr2ek8c7pH9KVDL7+0sm2l8xNnrA6StrOlz9+67Er91AdmY3rhs5YmLGWxxxMmYqK4yQNk6lSNcnsxp3wTvgnzZ2DXo93k1BtKUQKBgQDlfYn6CKVThVYmcNvabq1z/0KYNmUGwZKiqMJw2MOTZtn9/oTQtIFCN2Sv5baJXvlUAECY4J6v5K7v4+IL49KHTPvfDm2Hbu6mfBAc5Mh3yPIjxjRF9U7Gwn7BqOX/o2SpG3sesdtHKA8xjUwha3AidpisFuX8JeJS9tXsen2KuQKBgQC52XQVgCXkZFNn19315PxkAeBC3WCam76Ahv8EW1LYKxqncO6KnjPDGSrWoyd5NyZOGF/kp42Yw/8E0o5gJvvIwvVugW/2n7S3DZCC4frXDdZGqc66BrMRWx1XLcpH0PJK6VEUZAkFJvczlmBu+1vGFaVZUQfr69Yt++uX5sokOQKBgE0YxL7EIs6RT+TwK1wRrKH4kmXSeFQxudJ9gX0pxWKCvh9vXy1CRt54/5F8SbuStY572zfA1m7fE8oxs6Is8nBT85X3IeLK6M/zg/JBBfv//SD5mFwcUk/BzZW/6SzdtpZ9Tfp8497e3WPXRUlA79YUI6xEsRTpoUQf+rRMXlq5AoGATHP4HSAqdloPNZjH5m/cpAdhiiAnrXKEW7stDU3ENskEnf0HJF8QTCH+TW2wv1zAlT/Rsu56gW2fawxzJXrj+SK6dEsrE/l/Dg62dCEiX3WBwG/6aux2nZ0t5L8hh4mdItP4VrsQOt5cswwZf45HoqUk8Ck1aQgLg78um76FSYECgYEAw2Lekf5WCw3eC6QVxxumBHxfyCeY0MgBsgPe6M1Q3GYgvilhZUkVWI7f5NqTsGjp0YSArE86ngmI7KDU9h5YRCLNHpw/3bi0VpziHjQidY5YAbv13i1yvHkwHV+9NBFQKSpQ20RCA1RafENomiMTVercR5x5pEw8Zai0nNH3VK8=";
    private static final String CLIENT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm8QH9DFqx1wwrZDP9lx3X06+Wr/4o2ydw1HGYH4ekc8xocTSBgyses2zKei1bwIPBnufYXMhxuYY61FMH/v2FtgLGPugOomPJTrZdIBfW66JXYj1+BVaPkiP4EGZtI83IVFToHg+HdSV72GwiYwXxeZ+SH9YCf/WTCf9aYfrvaUVVfbMSqxg5xkk/hFA1y9KnFh91iiDSbAx8H4xLQAR3/JzVzGSY/wEsLjskItSIk1gvq0Aseb9k3mUwLaTmfVsZ+5VZpjmLTfEY75BCE6nidw95jWW0xYskNvkXhIzc3Kwq3i/bCmB6szA6E4JLRhTb+drymqHA6+oBIGOijMqZwIDAQAB";

    private static final int STATE_UNPAID = 1;
    private static final int STATE_PAID = 3;

    private final HttpServer http;
    private final String basePath;
    private final SecureRandom random = new SecureRandom();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Map<String, JSONObject> lastAnswers = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> visitors = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextUserId = 100001;
    private long nextOrder = 1;

    private static class User {
        long userId;
        int channelId;
        String uniqueIdentify;
        String token;
    }

    private static class Order {
        String orderId;
        long userId;
        String productId;
        String cpOrderId;
        int state = STATE_UNPAID;
        boolean unsubscribed;
    }

    /**
     * A refused request: the code and desc sent back.
     */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private SdkServer(URL baseUrl) throws IOException {
        basePath = baseUrl.getPath();
        http = HttpServer.create(new InetSocketAddress(baseUrl.getHost(), baseUrl.getPort()), 0);
        http.createContext(basePath, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts a server with no users and no orders on the host and port of baseUrl.
     */
    public static SdkServer start(String baseUrl) throws IOException {
        SdkServer server = new SdkServer(new URL(baseUrl));
        server.http.start();
        Log.i(TAG, "listening on " + baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The paths asked so far, oldest first.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The decrypted data of the last request to path, or null.
     */
    public synchronized JSONObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    /**
     * The data of the last successful answer to path, or null.
     */
    public synchronized JSONObject lastAnswer(String path) {
        return lastAnswers.get(path);
    }

    /**
     * Records the payment provider's word that the order is paid. False for an unknown order.
     */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.state = STATE_PAID;
        return true;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(basePath.length());
        JSONObject response = new JSONObject();
        int status = 200;
        try {
            JSONObject data;
            synchronized (this) {
                JSONObject request = open(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(path);
                lastRequests.put(path, request);
                data = serve(path, request);
                lastAnswers.put(path, data);
            }
            if (data == null) {
                status = 404;
            } else {
                response.put("code", 1);
                response.put("desc", "");
                response.put("data", RSAHelper.encryptByPublicKey(data.toString(), CLIENT_PUBLIC_KEY));
            }
        } catch (Refused refused) {
            put(response, refused.code, refused.getMessage());
        } catch (Exception e) {
            put(response, 1000, "bad request: " + e.getMessage());
        }
        Log.i(TAG, path + " -> " + (status == 200 ? response.opt("code") + " " + response.opt("desc") : status));
        byte[] body = ascii(response.toString()).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void put(JSONObject response, int code, String desc) {
        try {
            response.put("code", code);
            response.put("desc", desc);
            response.put("data", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the envelope (app and sign), decrypts its data and checks the data's own sign.
     */
    private static JSONObject open(String body) throws Exception {
        JSONObject envelope = new JSONObject(body);
        if (envelope.getLong("appid") != APP_ID) {
            throw new Refused(1001, "未知应用");
        }
        if (!SignUtils.sign(envelope, APP_KEY).equals(envelope.optString("sign"))) {
            throw new Refused(1002, "签名错误");
        }
        JSONObject request = new JSONObject(RSAHelper.decryptByPrivateKey(envelope.getString("data"), SERVER_PRIVATE_KEY));
        if (!SignUtils.sign(request, APP_KEY).equals(request.optString("sign"))) {
            throw new Refused(1002, "签名错误");
        }
        return request;
    }

    private JSONObject serve(String path, JSONObject request) throws Exception {
        switch (path) {
            case "user/canTouristLogin":
                return new JSONObject().put("appid", APP_ID).put("canTouristLogin", 1);
            case "user/touristLogin":
                return touristLogin(request);
            case "user/login":
                return request.has("extension") ? channelLogin(request) : sessionLogin(request);
            case "user/touristBind":
                return touristBind(request);
            case "order/createOrder":
                return createOrder(request);
            case "order/queryOrder":
                return queryOrder(request);
            case "order/unsubscribe":
                return unsubscribe(request);
            default:
                return null;
        }
    }

    private JSONObject touristLogin(JSONObject request) throws Exception {
        String uniqueIdentify = request.getString("uniqueIdentify");
        if (uniqueIdentify.isEmpty()) {
            throw new Refused(2004, "登录失败");
        }
        User user = visitors.get(uniqueIdentify);
        if (user == null) {
            user = newUser(0);
            user.uniqueIdentify = uniqueIdentify;
            visitors.put(uniqueIdentify, user);
        }
        return session(user);
    }

    /**
     * A stored session: the user's current token is required.
     */
    private JSONObject sessionLogin(JSONObject request) throws Exception {
        User user = users.get(request.optLong("userId"));
        if (user == null || !user.token.equals(request.optString("token"))) {
            throw new Refused(2003, "token过期");
        }
        if (user.channelId != request.getInt("channelId")) {
            throw new Refused(2004, "登录失败");
        }
        return new JSONObject().put("appid", APP_ID).put("userId", user.userId).put("token", user.token);
    }

    /**
     * A channel sign-in: the account is the channel's uid, or its session when there is no uid.
     */
    private JSONObject channelLogin(JSONObject request) throws Exception {
        int channelId = request.getInt("channelId");
        String key = accountKey(channelId, request.getJSONObject("extension"));
        User user = accounts.get(key);
        if (user == null) {
            user = newUser(channelId);
            accounts.put(key, user);
        }
        return session(user);
    }

    private JSONObject touristBind(JSONObject request) throws Exception {
        User visitor = users.get(request.getLong("userId"));
        if (visitor == null || visitor.channelId != 0) {
            throw new Refused(2005, "游客账号不存在");
        }
        int channelId = request.getInt("channelId");
        String key = accountKey(channelId, request.getJSONObject("extension"));
        if (accounts.containsKey(key)) {
            throw new Refused(2006, "该账号已绑定");
        }
        visitors.remove(visitor.uniqueIdentify);
        visitor.uniqueIdentify = null;
        visitor.channelId = channelId;
        accounts.put(key, visitor);
        return session(visitor);
    }

    private JSONObject createOrder(JSONObject request) throws Exception {
        long userId = request.getLong("userId");
        if (!users.containsKey(userId)) {
            throw new Refused(2004, "用户不存在");
        }
        long money;
        try {
            money = Long.parseLong(request.optString("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0 || request.optString("productId").isEmpty()) {
            throw new Refused(3001, "订单金额或商品错误");
        }
        Order order = new Order();
        order.orderId = String.format("MG%d%06d", System.currentTimeMillis() / 1000, nextOrder++);
        order.userId = userId;
        order.productId = request.getString("productId");
        order.cpOrderId = request.optString("cpOrderId");
        orders.put(order.orderId, order);
        long createtime = System.currentTimeMillis() / 1000;
        JSONObject extension = new JSONObject();
        if (request.getInt("channelId") == 4) {
            extension.put("appid", WECHAT_APP_ID);
            extension.put("partnerid", WECHAT_PARTNER_ID);
            extension.put("prepayid", "wx" + hex(14));
            extension.put("noncestr", hex(16));
            extension.put("timestamp", String.valueOf(createtime));
            extension.put("package", "Sign=WXPay");
            extension.put("sign", SignUtils.sign(extension, WECHAT_PAY_KEY));
        }
        return new JSONObject().put("orderId", order.orderId).put("createtime", createtime)
                .put("extension", extension.toString());
    }

    private JSONObject queryOrder(JSONObject request) throws Exception {
        Order order = orders.get(request.optString("orderId"));
        if (order == null || order.userId != request.getLong("userId")) {
            throw new Refused(3002, "订单不存在");
        }
        return new JSONObject().put("orderId", order.orderId).put("state", order.state);
    }

    /**
     * Ends the user's subscription of productId made with cpOrderId.
     */
    private JSONObject unsubscribe(JSONObject request) throws Exception {
        User user = users.get(request.getLong("userId"));
        if (user == null || !user.token.equals(request.optString("token"))) {
            throw new Refused(2003, "token过期");
        }
        for (Order order : orders.values()) {
            if (order.userId == user.userId && !order.unsubscribed
                    && order.productId.equals(request.optString("productId"))
                    && order.cpOrderId.equals(request.optString("cpOrderId"))) {
                order.unsubscribed = true;
                return new JSONObject().put("orderId", order.orderId);
            }
        }
        throw new Refused(3003, "没有该认购");
    }

    private static String accountKey(int channelId, JSONObject extension) throws Refused {
        String account = extension.optString("uid");
        if (account.isEmpty()) {
            account = extension.optString("session");
        }
        if (account.isEmpty()) {
            throw new Refused(2004, "登录失败");
        }
        return channelId + ":" + account;
    }

    private User newUser(int channelId) {
        User user = new User();
        user.userId = nextUserId++;
        user.channelId = channelId;
        users.put(user.userId, user);
        return user;
    }

    /**
     * A new token for the user; the one before no longer logs in.
     */
    private JSONObject session(User user) throws JSONException {
        user.token = hex(16);
        return new JSONObject().put("appid", APP_ID).put("userId", user.userId).put("token", user.token);
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return StampUtils.hex(value);
    }

    /**
     * JSON with every non-ASCII character escaped, so the client reads it whatever its charset.
     */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
