/*
 * Stand-in for the SDK gateway (sdk-gateway.example): the endpoints that the SDK calls through
 * APIGateway, whose addresses are the gateway base + the getter's name. Part of StubServer.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GatewayRoutes {
    static final String HOST = "sdk-gateway.example";

    /** What the gateway keeps between requests; each gateway endpoint keeps its part here. */
    public static final class Store {
        /** The latest version code published for a client id; with none, 0, so every build is the latest. */
        public final Map<String, Integer> latestVersionCodes = new ConcurrentHashMap<>();
    }

    public static final Store store = new Store();

    private GatewayRoutes() {
    }

    static void register() {
        StubServer.route(HOST, "/API_CHECK_INIT", GatewayRoutes::checkInit);
    }

    /**
     * Check-init: lets the game named by client_id start, and hands it its version config as a
     * JSON string in AndroidVersion.
     */
    static StubServer.Response checkInit(StubServer.Request request) throws JSONException {
        String clientId = request.param("client_id");
        JSONObject answer = new JSONObject();
        if (clientId.isEmpty()) {
            answer.put("code", 0);
            answer.put("message", "client_id is missing");
            return StubServer.Response.json(answer);
        }
        Integer published = store.latestVersionCodes.get(clientId);
        JSONObject version = new JSONObject();
        version.put("client_id", clientId);
        version.put("versionCode", published != null ? published : 0);
        answer.put("code", 1);
        answer.put("message", "Init success for " + clientId);
        answer.put("AndroidVersion", version.toString());
        return StubServer.Response.json(answer);
    }
}
