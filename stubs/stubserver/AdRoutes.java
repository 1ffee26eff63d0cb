/*
 * Stand-in for the ad servers: ads.publisher.example (device registration, which hands out the
 * bearer token that RequestTask sends, and interstitials) and ads.vendor.example (view, click and
 * finish events of the ads served). The ads' images point at MediaRoutes. Part of StubServer.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdRoutes {
    static final String PUBLISHER = "ads.publisher.example";
    static final String VENDOR = "ads.vendor.example";

    /** A device registered through init; its token is what later requests carry. */
    public static final class Device {
        public final String screenSize;

        Device(String screenSize) {
            this.screenSize = screenSize;
        }
    }

    /** An interstitial served to a device, with the events it has had. */
    public static final class Ad {
        public final String id;
        public final String type;
        public final Device device;
        public final int rewardPoint;
        public final Map<String, String> trackIds = new ConcurrentHashMap<>();

        Ad(String id, String type, Device device, int rewardPoint) {
            this.id = id;
            this.type = type;
            this.device = device;
            this.rewardPoint = rewardPoint;
        }
    }

    /** What the ad servers keep between requests. */
    public static final class Store {
        /** The reward points a served ad of each type carries; a type not listed carries none. */
        public final Map<String, Integer> rewardPoints = new ConcurrentHashMap<>(Map.of("reward_video", 50));
        public final Map<String, Device> devices = new ConcurrentHashMap<>();
        public final Map<String, Ad> ads = new ConcurrentHashMap<>();
        public final AtomicInteger lastAdId = new AtomicInteger();
    }

    public static final Store store = new Store();

    private AdRoutes() {
    }

    static void register() {
        StubServer.route(PUBLISHER, "/api/sdk/init", AdRoutes::init);
        StubServer.route(PUBLISHER, "/api/sdk/interstitial", AdRoutes::interstitial);
        StubServer.route(PUBLISHER, "/api/sdk/interstitial/landing", request ->
                StubServer.Response.text(200, "text/html", "<html><body>Ad " + request.param("id") + "</body></html>"));
        StubServer.route(VENDOR, "/api/sdk/interstitial/event", AdRoutes::event);
    }

    /** Registers the device and answers {success, data: {token}}. */
    static StubServer.Response init(StubServer.Request request) throws JSONException {
        if (request.param("advertising_id").isEmpty()) {
            return failure("advertising_id is missing");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.devices.put(token, new Device(request.param("screen_size")));
        return success(new JSONObject().put("token", token));
    }

    /** An ad of the asked type and screen for the device that the bearer token names. */
    static StubServer.Response interstitial(StubServer.Request request) throws JSONException {
        Device device = device(request);
        if (device == null) {
            return failure("device is not registered");
        }
        String type = request.param("type");
        Ad ad = new Ad(String.valueOf(store.lastAdId.incrementAndGet()), type, device,
                store.rewardPoints.getOrDefault(type, 0));
        store.ads.put(ad.id, ad);
        String size = device.screenSize.matches("\\d+x\\d+") ? device.screenSize : "640x360";
        return success(new JSONObject().put("id", ad.id).put("type", type).put("screen", request.param("screen"))
                .put("vid_link", "http://" + PUBLISHER + "/video/" + ad.id + ".mp4")
                .put("img_link", "http://" + PUBLISHER + "/img/" + size + ".png"));
    }

    /**
     * A view, click or finish event of an ad served to the token's device. Click and finish
     * answer a track id, the ad's landing link and the reward points: the ad's on the first such
     * event (a finish only after a view), 0 on a repeat.
     */
    static StubServer.Response event(StubServer.Request request) throws JSONException {
        String type = request.param("type");
        Ad ad = store.ads.get(request.param("interstitial_id"));
        if (ad == null || ad.device != device(request) || !type.matches("view|click|finish")) {
            return failure("unknown ad or event");
        }
        boolean first = !ad.trackIds.containsKey(type) && (!type.equals("finish") || ad.trackIds.containsKey("view"));
        String trackId = UUID.randomUUID().toString();
        ad.trackIds.putIfAbsent(type, trackId);
        return success(new JSONObject().put("track_id", trackId)
                .put("link", "http://" + PUBLISHER + "/api/sdk/interstitial/landing?id=" + ad.id)
                .put("reward_point", first ? ad.rewardPoint : 0));
    }

    private static Device device(StubServer.Request request) {
        String auth = request.headers.getOrDefault("authorization", "");
        return auth.startsWith("Bearer ") ? store.devices.get(auth.substring(7)) : null;
    }

    private static StubServer.Response success(JSONObject data) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("success", true).put("data", data));
    }

    private static StubServer.Response failure(String message) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("success", false).put("message", message));
    }
}
