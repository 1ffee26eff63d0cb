/*
 * Robolectric tests that drive the Airbridge API and then poll the records that StubServer keeps
 * per device UUID. setUp starts the server, initialises and enables the SDK, and reads the UUID
 * that each test uses to find its own records. awaitRecord and Answer turn the SDK's asynchronous
 * sends and callbacks into bounded waits, so a test fails with an assertion instead of hanging.
 */
package co.ab180.airbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.SemanticAttributes;
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AttributionRoutes;
import stubserver.StubServer;

/**
 * Airbridge as AirbridgeTracker joins it, against the stand-in attribution server. Airbridge is
 * initialised once per JVM, so every test works on the same device and finds its own records.
 */
@RunWith(RobolectricTestRunner.class)
public class AirbridgeTest {
    private static final String LINK = "https://attribution.example/gosu/ad?deeplink=gosu%3A%2F%2Fshop%2F7";

    private String uuid;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so StubServer.start, init and enableSDK are called once per
        // test.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AirbridgeConfig config = new AirbridgeConfig.Builder("gosu", "app-token")
                .setSessionTimeoutSeconds(300)
                .setLogLevel(Log.DEBUG).build();
        Airbridge.init(app, config);
        // Enabling here turns the SDK back on even if nothingIsSentWhileDisabled stopped before
        // re-enabling it.
        Airbridge.enableSDK();
        Answer<String> answer = new Answer<>();
        Airbridge.getDeviceInfo().getUUID(answer);
        // The UUID is the key under which AttributionRoutes keeps this device's records.
        uuid = answer.await();
    }

    @Test
    public void trackedEventsReachTheServerWithUserAndAttributes() throws Exception {
        // Starts from an expired user, so the values set below are the ones the sign_in record
        // must carry.
        Airbridge.expireUser();
        Airbridge.getCurrentUser().setId("u-1");
        Airbridge.getCurrentUser().setEmail("u1@mail.example");
        Airbridge.getCurrentUser().setAlias("username", "player1");
        Airbridge.trackEvent(StandardEventCategory.SIGN_IN);
        Map<String, String> custom = new HashMap<>();
        custom.put("customerId", "u-1");
        SemanticAttributes semantic = new SemanticAttributes();
        semantic.setCurrency("VND");
        // The float value 20000f is expected back as the integer 20000 in the record's value
        // field.
        Airbridge.trackEvent("charged", null, null, 20000f, custom, semantic);
        Airbridge.registerPushToken("push-1");

        // Records are matched by kind and one field, so they can arrive in any order and among
        // records left by other tests.
        JSONObject user = awaitRecord("event", "category", "sign_in").getJSONObject("user");
        assertEquals("u-1", user.getString("id"));
        assertEquals("u1@mail.example", user.getString("email"));
        assertEquals("player1", user.getJSONObject("alias").getString("username"));
        JSONObject charged = awaitRecord("event", "category", "charged");
        assertEquals(20000, charged.getInt("value"));
        assertEquals("u-1", charged.getJSONObject("customAttributes").getString("customerId"));
        assertEquals("VND", charged.getJSONObject("semanticAttributes").getString("currency"));
        // Only the existence of the record is checked; awaitRecord fails if none appears.
        awaitRecord("push-token", "token", "push-1");
    }

    @Test
    public void clickOpensTheDeepLinkAndImpressionIsRecorded() throws Exception {
        Answer<Boolean> opened = new Answer<>();
        Airbridge.click(LINK, opened);
        // The callback must complete with true before the click record is awaited.
        assertTrue(opened.await());
        awaitRecord("click", "trackingLink", LINK);

        Airbridge.impression(LINK + "&slot=2");
        // The extra slot parameter keeps this record apart from the click and from other records
        // for LINK.
        awaitRecord("impression", "trackingLink", LINK + "&slot=2");
    }

    @Test
    public void deepLinkIsResolvedOncePerIntent() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        Answer<Uri> deepLink = new Answer<>();
        Airbridge.getDeeplink(intent, deepLink);
        assertEquals(Uri.parse("gosu://shop/7"), deepLink.await());

        Answer<Uri> again = new Answer<>();
        Airbridge.getDeeplink(intent, again);
        // A second lookup on the same Intent must complete with null.
        assertNull(again.await());
    }

    @Test
    public void deviceInfoKeepsUuidAliasesAndAttribution() throws Exception {
        Answer<String> sameUuid = new Answer<>();
        Airbridge.getDeviceInfo().getUUID(sameUuid);
        // The UUID read in setUp must stay the same across calls.
        assertEquals(uuid, sameUuid.await());

        Airbridge.setDeviceAlias("server", "s1");
        Airbridge.trackEvent("level_up");
        assertEquals("s1", awaitRecord("event", "category", "level_up").getJSONObject("deviceAlias").getString("server"));
        // Removing the alias keeps it out of records made later on this shared device.
        Airbridge.removeDeviceAlias("server");

        Map<String, String> attribution = null;
        // Attribution may not be ready at first, so each try waits for one answer; the loop stops
        // after 100 tries or at the first non-null map.
        for (int i = 0; i < 100 && attribution == null; i++) {
            Answer<Map<String, String>> answer = new Answer<>();
            Airbridge.getDeviceInfo().getAttributionResult(answer);
            attribution = answer.await();
        }
        assertNotNull(attribution);
        // The server's attribution for this UUID and the returned map are compared as JSONObject
        // strings.
        assertEquals(AttributionRoutes.attributionOf(uuid).toString(), new JSONObject(attribution).toString());
    }

    @Test
    public void javascriptInterfaceAnswersAndTracks() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Airbridge.setJavascriptInterface(webView, "web-token");
        // The object registered as "AirbridgeNative" is read back from the Robolectric shadow and
        // called directly, as page script would call it.
        AirbridgeJavascriptInterface bridge =
                (AirbridgeJavascriptInterface) shadowOf(webView).getJavascriptInterface("AirbridgeNative");

        JSONObject info = new JSONObject(bridge.getInfo());
        assertEquals("web-token", info.getString("webToken"));
        assertEquals(uuid, info.getString("uuid"));
        // An event sent through the bridge must be recorded with source "WEB" and keep its custom
        // attributes.
        bridge.event("{\"category\":\"web_purchase\",\"customAttributes\":{\"item\":\"sword\"}}");
        JSONObject event = awaitRecord("event", "category", "web_purchase");
        assertEquals("WEB", event.getString("source"));
        assertEquals("sword", event.getJSONObject("customAttributes").getString("item"));
    }

    @Test
    public void nothingIsSentWhileDisabled() throws Exception {
        Airbridge.setSDKEnabled(false);
        assertFalse(Airbridge.isSDKEnabled());
        // While the SDK is disabled, the current user must be an AirbridgeUserNullImpl.
        assertTrue(Airbridge.getCurrentUser() instanceof AirbridgeUserNullImpl);
        Airbridge.trackEvent("while_disabled");
        Airbridge.impression(LINK + "&slot=disabled");

        Airbridge.setSDKEnabled(true);
        assertTrue(Airbridge.isSDKEnabled());
        Airbridge.trackEvent("after_enabled");
        awaitRecord("event", "category", "after_enabled");
        // Both calls made while disabled end a JSON value with "disabled", as in "while_disabled"
        // and "…&slot=disabled". Any record containing disabled followed by a quote therefore
        // shows that something was sent, while "after_enabled" does not match.
        for (JSONObject record : AttributionRoutes.records(uuid)) {
            assertFalse(record.toString(), record.toString().contains("disabled\""));
        }
    }

    private JSONObject awaitRecord(String kind, String key, String value) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, then fails with the kind and field
        // in the message.
        for (int i = 0; i < 100; i++) {
            for (JSONObject record : AttributionRoutes.records(uuid)) {
                // optString gives "" for a missing field, so a record without the key never
                // matches a non-empty value.
                if (record.getString("kind").equals(kind) && record.optString(key).equals(value)) {
                    return record;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + kind + " with " + key + "=" + value);
    }

    /** Keeps what a callback got; await idles the main looper until it completes. */
    private static final class Answer<T> implements AirbridgeCallback<T> {
        /**
         * These fields are volatile so that values written by callbacks on another thread are seen
         * by await.
         */
        private volatile T result;
        private volatile Throwable failure;
        private volatile boolean done;

        @Override
        public void onSuccess(T result) {
            // This does not set done; an answer counts only after onComplete or onFailure.
            this.result = result;
        }

        @Override
        public void onFailure(Throwable throwable) {
            failure = throwable;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        T await() throws InterruptedException {
            // Idling the main looper runs callbacks posted to it, and the loop gives up after 100
            // rounds of 50 ms.
            for (int i = 0; i < 100 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // Fails on a timeout or on any onFailure; otherwise returns the last success value,
            // which is null if onSuccess never ran.
            assertTrue("no answer", done);
            assertNull(failure);
            return result;
        }
    }
}
