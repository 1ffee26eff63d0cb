/*
 * Stand-in for the platform server (platform.example): the endpoints that the platform code
 * (com.calvero) calls through HttpClient, and its customer service pages. Each answer is
 * {"code":0,"message":..,"data":{..}} or a failure code, computed from what the request carries
 * and what the server keeps (users it made, tokens it issued, orders it created). Requests are
 * signed as params.RequestParams.sign does, with the secret of the game's platform config.
 * Part of StubServer.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformRoutes {
    static final String HOST = "platform.example";
    static final String BASE = "https://" + HOST + "/";

    /** What the platform server keeps between requests. */
    public static final class Store {
        /** Per feature id, its switches: {"isOpenNetMonitor":true}. */
        public final Map<String, JSONObject> switches = new ConcurrentHashMap<>();
        /** The score task ids (joined by ",") that the config lists. */
        public volatile String scoreTaskIds = "";
        /** The goods sold, id to price. */
        public final Map<String, String> goodsPrices = new ConcurrentHashMap<>();
        /** Per platform uid, the customer service replies not read yet. */
        public final Map<Long, Integer> newMessages = new ConcurrentHashMap<>();
        /** Per appId/thirdId, the platform user: uid, cpUid and the token issued last. */
        public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
        /** Per platTradeNo, the order's parameters. */
        public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
        /** Per uploaded file name, its text. */
        public final Map<String, String> logs = new ConcurrentHashMap<>();
        final AtomicLong nextId = new AtomicLong(10001);
    }

    public static final Store store = new Store();

    private PlatformRoutes() {
    }

    static void register() {
        StubServer.route(HOST, "/switch/getSwitchInfo", signed(PlatformRoutes::switchInfo));
        StubServer.route(HOST, "/config/getSdkConfig", signed(PlatformRoutes::config));
        StubServer.route(HOST, "/user/transform", signed(PlatformRoutes::transform));
        StubServer.route(HOST, "/pout/order/createOrder", signed(PlatformRoutes::createOrder));
        StubServer.route(HOST, "/pout/info/getChannelGoodsInfo", signed(PlatformRoutes::goodsInfo));
        StubServer.route(HOST, "/cs/getNewMessageNum", signed(PlatformRoutes::newMessageNum));
        StubServer.route(HOST, "/log/upload", signed(PlatformRoutes::logUpload));
        StubServer.route(HOST, "/cs/*", PlatformRoutes::page);
    }

    interface Endpoint {
        StubServer.Response answer(Map<String, String> params, Map<String, String> files) throws Exception;
    }

    /** Reads the parameters from the query, a form, a JSON or a multipart body; checks "sign". */
    static StubServer.Handler signed(Endpoint endpoint) {
        return request -> {
            Map<String, String> params = new LinkedHashMap<>(request.query);
            params.putAll(request.form);
            Map<String, String> files = new LinkedHashMap<>();
            String type = request.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/json")) {
                JSONObject body = new JSONObject(request.body);
                body.keys().forEachRemaining(k -> params.put(k, body.optString(k)));
            } else if (type.startsWith("multipart/form-data")) {
                readMultipart(request.body, type.substring(type.indexOf("boundary=") + 9), params, files);
            }
            String sign = params.remove("sign");
            String secret = secrets().get(params.getOrDefault("appId", ""));
            if (secret == null || sign == null || !sign.equals(sign(params, secret))) {
                return StubServer.reply(-2, "Bad sign");
            }
            return endpoint.answer(params, files);
        };
    }

    static StubServer.Response switchInfo(Map<String, String> p, Map<String, String> files) throws JSONException {
        JSONObject list = new JSONObject();
        for (String feature : p.getOrDefault("features", "").split(",")) {
            if (!feature.isEmpty()) list.put(feature, store.switches.getOrDefault(feature, new JSONObject()));
        }
        return ok(new JSONObject().put("switchInfoList", list));
    }

    static StubServer.Response config(Map<String, String> p, Map<String, String> files) throws JSONException {
        return ok(new JSONObject()
                .put("currencyName", p.getOrDefault("language", "").startsWith("vi") ? "VND" : "USD")
                .put("customerServiceUrl", BASE + "cs/service")
                .put("faqUrl", BASE + "cs/faq")
                .put("fbFanPageUrl", BASE + "cs/fanpage/" + p.get("appId"))
                .put("scoreTaskIds", store.scoreTaskIds));
    }

    /** A channel login becomes the platform user of the game, made once; each login gets a new token. */
    static StubServer.Response transform(Map<String, String> p, Map<String, String> files) throws JSONException {
        String thirdId = p.getOrDefault("thirdId", "");
        if (thirdId.isEmpty()) return StubServer.reply(1101, "thirdId is missing");
        JSONObject user = store.users.computeIfAbsent(p.get("appId") + "/" + thirdId, k -> {
            long uid = store.nextId.getAndIncrement();
            return new JSONObject(Map.of("uid", uid, "cpUid", uid + 500000));
        });
        synchronized (user) {
            user.put("token", UUID.randomUUID().toString());
            return ok(new JSONObject(user.toString()));
        }
    }

    /** -4 unless uid, cpUid and token are those of a user's last login. */
    static StubServer.Response createOrder(Map<String, String> p, Map<String, String> files) throws JSONException {
        if (!loggedIn(p, true)) return StubServer.reply(-4, "Token error, please log in again");
        if (p.getOrDefault("productId", "").isEmpty()) return StubServer.reply(2011, "productId is missing");
        String platTradeNo = "P" + store.nextId.getAndIncrement();
        store.orders.put(platTradeNo, p);
        return ok(new JSONObject().put("platTradeNo", platTradeNo));
    }

    /** data is null for goods that are not sold. */
    static StubServer.Response goodsInfo(Map<String, String> p, Map<String, String> files) throws JSONException {
        String goodsId = p.getOrDefault("goodsId", "");
        String price = store.goodsPrices.get(goodsId);
        return ok(price == null ? null : new JSONObject().put("goodsId", goodsId)
                .put("channelGoodsId", p.get("channel") + "." + goodsId).put("currencyPrice", price));
    }

    static StubServer.Response newMessageNum(Map<String, String> p, Map<String, String> files) throws JSONException {
        if (!loggedIn(p, false)) return StubServer.reply(-4, "Token error, please log in again");
        return ok(new JSONObject().put("num", store.newMessages.getOrDefault(Long.parseLong(p.get("uid")), 0)));
    }

    static StubServer.Response logUpload(Map<String, String> p, Map<String, String> files) throws JSONException {
        if (files.isEmpty()) return StubServer.reply(1501, "No file");
        store.logs.putAll(files);
        return ok(new JSONObject().put("files", files.size()));
    }

    /** The customer service pages: which page, and the params it was opened with. */
    static StubServer.Response page(StubServer.Request request) {
        String page = request.path.substring("/cs/".length());
        return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body><h1>" + page + "</h1><p>"
                + request.param("customParams").replace("<", "&lt;") + "</p></body></html>");
    }

    static boolean loggedIn(Map<String, String> p, boolean withCpUid) {
        for (JSONObject user : store.users.values()) {
            if (String.valueOf(user.optLong("uid")).equals(p.get("uid")) && user.optString("token").equals(p.get("token"))) {
                return !withCpUid || String.valueOf(user.optLong("cpUid")).equals(p.get("cpUid"));
            }
        }
        return false;
    }

    static StubServer.Response ok(JSONObject data) throws JSONException {
        return StubServer.Response.json(StubServer.answer(0, "Success.").put("data", data == null ? JSONObject.NULL : data));
    }

    /** The games that the server knows: the appId and secret of the platform config in assets. */
    static Map<String, String> secrets() throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/calvero_platform.properties")) {
            config.load(in);
        }
        return Map.of(config.getProperty("GosuClientId"), config.getProperty("PlatSecret"));
    }

    static String sign(Map<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return StubServer.md5(text + secret);
    }

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*)\\r\\n$", Pattern.DOTALL);

    static void readMultipart(String body, String boundary, Map<String, String> params, Map<String, String> files) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            Matcher m = PART.matcher(part);
            if (!m.find()) continue;
            if (m.group(2) != null) files.put(m.group(2), m.group(3));
            else params.put(m.group(1), m.group(3));
        }
    }
}
