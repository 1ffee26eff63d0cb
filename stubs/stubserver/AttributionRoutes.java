/*
 * Stand-in for the attribution server (attribution.example) that the Airbridge internals call
 * through AirbridgeApi. Part of StubServer. It records the events, clicks, impressions and push
 * tokens that each device sends, and answers attribution and deep-link look-ups from them.
 */
package stubserver;

import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AttributionRoutes {
    static final String HOST = "attribution.example";
    /** The longest that an attribution look-up waits for a device's first record. */
    private static final long MAX_WAIT_MILLIS = 70000;

    /** Device UUID → what it sent, in order: each record is the request's JSON body plus its "kind". */
    private static final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();

    private AttributionRoutes() {
    }

    static void register() {
        for (String kind : new String[]{"event", "click", "impression", "push-token"}) {
            StubServer.route(HOST, "/" + kind, request -> record(kind, request));
        }
        StubServer.route(HOST, "/attribution", AttributionRoutes::attribution);
        StubServer.route(HOST, "/deeplink", AttributionRoutes::deepLink);
    }

    /** What the device has sent so far, oldest first. */
    public static List<JSONObject> records(String uuid) {
        return new ArrayList<>(records.getOrDefault(uuid, List.of()));
    }

    private static StubServer.Response record(String kind, StubServer.Request request) throws Exception {
        JSONObject record = new JSONObject(request.body).put("kind", kind);
        List<JSONObject> device = records.computeIfAbsent(record.getString("uuid"), uuid -> new CopyOnWriteArrayList<>());
        device.add(record);
        return StubServer.Response.json(new JSONObject().put("recorded", device.size()));
    }

    /** Long polling: waits up to the asked time for the device's first record. */
    private static StubServer.Response attribution(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String uuid = body.getString("uuid");
        long deadline = System.currentTimeMillis() + Math.min(body.optLong("timeout"), MAX_WAIT_MILLIS);
        while (records(uuid).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        JSONObject attribution = attributionOf(uuid);
        return StubServer.Response.json(attribution == null ? new JSONObject() : new JSONObject().put("attribution", attribution));
    }

    /**
     * The device's attribution: its first record when that is a click or an impression
     * ({"type", "trackingLink"}), else {"type": "organic"}; null while it has sent nothing.
     */
    public static JSONObject attributionOf(String uuid) throws Exception {
        List<JSONObject> device = records(uuid);
        if (device.isEmpty()) {
            return null;
        }
        JSONObject first = device.get(0);
        String kind = first.getString("kind");
        return kind.equals("click") || kind.equals("impression")
                ? new JSONObject().put("type", kind).put("trackingLink", first.getString("trackingLink"))
                : new JSONObject().put("type", "organic");
    }

    /**
     * A tracking link's deep link is its "deeplink" parameter. With no uri (an app opened after its
     * install), the link is the device's last click. Answers {"deeplink"}, or {} when there is none.
     */
    private static StubServer.Response deepLink(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String link = body.optString("uri");
        if (link.isEmpty()) {
            for (JSONObject record : records(body.getString("uuid"))) {
                if (record.getString("kind").equals("click")) {
                    link = record.getString("trackingLink");
                }
            }
        }
        String deepLink = StubServer.parse(link.isEmpty() ? null : URI.create(link).getRawQuery()).get("deeplink");
        return StubServer.Response.json(deepLink == null ? new JSONObject() : new JSONObject().put("deeplink", deepLink));
    }
}
