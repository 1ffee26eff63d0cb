/*
 * Checks the endpoint strings that APIGateway exposes, then sends one real GET through
 * HttpRequestTask to the stub gateway. The second test seeds the gateway's store, queues the
 * request, and waits until either callback has filled the shared result slot before parsing it.
 */
package com.dalrolia.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.dalrolia.sdk.SdkScreens;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class APIGatewayTest {
    @Test
    public void endpointsAreGatewayBasePlusGetterName() {
        // Each endpoint is the gateway base, then the field's upper-case name, then "?". Callers
        // append query pairs straight after it, as the GET below does with "client_id=game-42".
        assertEquals("https://sdk-gateway.example/API_CHECK_INIT?", APIGateway.checkInitUrl);
        assertEquals("https://sdk-gateway.example/WEBVIEW_LOGIN_MODEL?", APIGateway.webviewLoginModel);
        assertEquals("https://sdk-gateway.example/API_VERIFY_GAPP_SANBOX?", APIGateway.verifyGappSandboxUrl);
        // The key is expected to be the empty string.
        assertEquals("", APIGateway.afDevKey);
    }

    @Test
    public void checkInitGetComesBackThroughOnSuccess() throws Exception {
        StubServer.start();
        // The version code 7 seeded for "game-42" is the value the last assertion reads back.
        GatewayRoutes.store.latestVersionCodes.put("game-42", 7);
        // A one-slot array lets the anonymous callback write the answer, because it can only
        // capture effectively final locals.
        final String[] result = new String[1];
        new HttpRequestTask(new RequestCallback() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, String message) {
                result[0] = message;
            }

            @Override
            public void onError(int requestId, String message) {
                // An error also fills the slot, so the wait ends. The "error ..." text then fails
                // to parse as JSON, instead of the test hanging.
                result[0] = "error " + message;
            }
        }).queueGet(1, APIGateway.checkInitUrl + "client_id=game-42", "");
        SdkScreens.await(() -> result[0] != null);
        JSONObject json = new JSONObject(result[0]);
        assertEquals(1, json.getInt("code"));
        // AndroidVersion comes back as a string that holds JSON, so it is parsed a second time.
        JSONObject version = new JSONObject(json.getString("AndroidVersion"));
        assertEquals("game-42", version.getString("client_id"));
        assertEquals(7, version.getInt("versionCode"));
    }
}
