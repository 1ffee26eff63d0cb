/*
 * Copies uid, cpUid and token from the response's data object once, in the constructor; the
 * getters only return them.
 */
package response;

import org.json.JSONObject;

/**
 * The platform user that the platform server gave for a channel login.
 */
public class TransformResponse {
    private final long uid;
    private final long cpUid;
    private final String token;

    public TransformResponse(JSONObject data) {
        // A missing or non-numeric id reads as 0, and a missing token reads as "".
        uid = data.optLong("uid");
        cpUid = data.optLong("cpUid");
        token = data.optString("token");
    }

    public long getUid() {
        return uid;
    }

    public long getCpUid() {
        return cpUid;
    }

    public String getToken() {
        return token;
    }
}
