/*
 * Stand-in for the Facebook SDK's GraphRequest, which cannot reach Facebook here. It answers for the
 * current token only: "me" gives the signed-in user's id, name and (with the email permission)
 * e-mail, all derived from the token and limited to the "fields" asked for; DELETE
 * "/me/permissions/" answers success. The callback runs on the calling thread.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        GraphResponse response;
        try {
            response = new GraphResponse(answer());
        } catch (Exception e) {
            // Any failure leaves only a null JSON object, with no error object such as the SDK's
            // response carries to say what went wrong.
            response = new GraphResponse(null);
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private JSONObject answer() throws JSONException {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        String path = graphPath.replaceAll("^/+|/+$", "");
        if (path.equals("me") && httpMethod == HttpMethod.GET) {
            String fields = parameters.getString("fields", "id,name");
            List<String> asked = Arrays.asList(fields.split(","));
            String userId = accessToken.getUserId();
            JSONObject me = new JSONObject();
            if (asked.contains("id")) {
                me.put("id", userId);
            }
            if (asked.contains("name")) {
                me.put("name", "Facebook User " + userId.substring(userId.length() - 4));
            }
            if (asked.contains("email") && accessToken.getPermissions().contains("email")) {
                me.put("email", "fb" + userId + "@facebook.example");
            }
            return me;
        }
        if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
            return new JSONObject().put("success", true);
        }
        throw new FacebookException("Unsupported request: " + httpMethod + " " + graphPath);
    }
}
