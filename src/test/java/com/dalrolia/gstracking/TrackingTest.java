/*
 * Drives the SDK's tracking, topic and push calls end to end and checks two places:
 * FirebaseAnalytics.events and the records that AttributionRoutes keeps per device UUID. setUp
 * builds an SdkActivity, runs setupSdk with a game key and then blocks until Airbridge reports the
 * device UUID, which record needs for its lookups. record polls until a matching server record
 * arrives, while firebase reads the logged events at once and fails the test if the event is
 * missing. Topic and push checks read FirebaseMessaging.topics, the main looper, the alert dialog
 * shadow and ShadowLog.
 */
package com.dalrolia.gstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeCallback;

import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.SdkScreens;
import com.dalrolia.sdk.unity.SdkActivity;
import com.dalrolia.sdk.utils.MyFirebaseMessagingService;
import com.dalrolia.sdk.utils.SdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AttributionRoutes;
import stubserver.StubServer;

/**
 * Tracking, topics and push messages, with the SDK set up as a game sets it up:
 * what the Firebase stand-in logged and what the attribution stand-in server received.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Activity activity;
    private GosuSdkCore sdk;
    private String uuid;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The event list is static, so it is cleared to make sure firebase() only finds what this
        // test logged.
        FirebaseAnalytics.events.clear();
        activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        sdk = GosuSdkCore.getInstance();
        sdk.setupSdk(activity, "game-key");
        SdkSettings.currentUserId = "u-1";
        String[] found = new String[1];
        // getUUID answers through a callback, so a one-slot array carries the value out and the
        // wait below polls it. onFailure stores nothing.
        Airbridge.getDeviceInfo().getUUID(new AirbridgeCallback.SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                found[0] = result;
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
        SdkScreens.await(() -> found[0] != null);
        uuid = found[0];
    }

    /** The latest record of that kind whose key has that value, once the server has it. */
    private JSONObject record(String kind, String key, String value) throws Exception {
        // Every poll scans all records for the UUID and keeps the last match, so when several
        // records share a kind and value, the last one in list order wins.
        JSONObject[] found = new JSONObject[1];
        SdkScreens.await(() -> {
            for (JSONObject r : AttributionRoutes.records(uuid)) {
                if (r.optString("kind").equals(kind) && r.optString(key).equals(value)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Bundle firebase(String name) {
        Bundle params = null;
        // The list is copied before the loop so that a change to it during the scan cannot break
        // the iteration. The last event with the name wins, and a missing one fails with its name
        // in the message.
        for (FirebaseAnalytics.LoggedEvent event : new ArrayList<>(FirebaseAnalytics.events)) {
            if (event.name.equals(name)) {
                params = event.params;
            }
        }
        assertNotNull("no Firebase event " + name, params);
        return params;
    }

    @Test
    public void sdkTrackingReachesAirbridgeAndFirebase() throws Exception {
        // The event JSON holds a name and a params object. Firebase gets each param as a Bundle
        // string, so 42 arrives as "42". The server record files the name as category and the
        // params as customAttributes, two entries in both places.
        sdk.trackEvent(activity, "{\"event\":\"boss_kill\",\"params\":{\"boss\":\"dragon\",\"time\":42}}");
        Bundle params = firebase("boss_kill");
        assertEquals(2, params.size());
        assertEquals("dragon", params.getString("boss"));
        assertEquals("42", params.getString("time"));
        JSONObject custom = record("event", "category", "boss_kill").getJSONObject("customAttributes");
        assertEquals(2, custom.length());
        assertEquals("dragon", custom.getString("boss"));

        // setUserId is visible straight away in FirebaseAnalytics.userId, and the login event
        // carries the user name in ITEM_NAME.
        sdk.setUserId("u-9");
        assertEquals("u-9", FirebaseAnalytics.userId);
        sdk.trackLoginEvent("u-9", "player9");
        assertEquals("player9", firebase(FirebaseAnalytics.Event.LOGIN).getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    @Test
    public void everyAnalyticsCallFansOutToAirbridgeAndFirebase() throws Exception {
        // Every call below must give both a Firebase event and a server record under a name from
        // the loop. logPurchase appears as checkout with the order id in ITEM_ID, logRoleDone as
        // done_nru with role_id r1, and logLevel(5) and logVip(3) as level_5 and vip_3.
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.logPurchase("order-1", "gem_pack", "20000", "VND", "u-1");
        analytics.logCharged("order-1", "order-1", "gem_pack", "20000", "VND", "u-1");
        analytics.logLogin("u-1", "player1", "p1@mail.example");
        analytics.logRoleDone("s1", "r1", "Hero");
        analytics.logLevel(5);
        analytics.logAppStage("open");
        analytics.logVip(3);
        analytics.logEventWithParams("quest_done", "{\"quest\":\"q1\"}");
        analytics.logVerifyInstall();
        analytics.logStartTrial();
        analytics.logTutorialCompletion();
        analytics.logVerifyLogin();
        // logLogin has no entry in this list, because it logs the standard LOGIN event and a
        // sign_in record, which are checked below.
        for (String name : new String[]{"checkout", "charged", "done_nru", "level_5", "app_open", "vip_3", "quest_done",
                "verify_install", "start_trial", "tutorial_completion", "verify_login"}) {
            firebase(name);
            record("event", "category", name);
        }
        assertEquals("order-1", firebase("checkout").getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("player1", firebase(FirebaseAnalytics.Event.LOGIN).getString("username"));
        // The amount string "20000" arrives in the charged record as the number 20000.
        assertEquals(20000, record("event", "category", "charged").getInt("value"));
        assertEquals("r1", firebase("done_nru").getString("role_id"));
        assertEquals("u-1", record("event", "category", "level_5").getJSONObject("customAttributes").getString("customer_id"));
        assertEquals("q1", firebase("quest_done").getString("quest"));
        // verify_install carries the game key given to setupSdk, as client_id.
        assertEquals("game-key", firebase("verify_install").getString("client_id"));

        assertEquals("player1", firebase(FirebaseAnalytics.Event.LOGIN).getString("username"));
        assertEquals("u-1", FirebaseAnalytics.userId);
        assertEquals("u-1", record("event", "category", "sign_in").getJSONObject("user").getString("id"));

        String[] token = new String[1];
        // token[0] is read right after these calls, so the fetch callback must have run before
        // fetchFcmToken returns. registerFcmToken must then send that same token as a push-token
        // record.
        analytics.fetchFcmToken(t -> token[0] = t);
        analytics.registerFcmToken();
        record("push-token", "token", token[0]);
    }

    /** The answers of both topic listener types, in order. */
    private static final class Answers extends ArrayList<String>
            implements GosuSdkCore.TopicListener, FirebaseManager.TopicCallback {
        /**
         * Errors are stored with an "error " prefix so the final list comparison tells them apart
         * from successes, while both success methods add the plain message.
         */
        @Override
        public void onSuccess(String message) {
            add(message);
        }

        @Override
        public void onSuccess2(String message) {
            add(message);
        }

        @Override
        public void onError(String message) {
            add("error " + message);
        }
    }

    @Test
    public void topicsSubscribeAndUnsubscribeInBothPlaces() {
        Answers answers = new Answers();
        // Subscribing through one entry point and unsubscribing through the other shows that both
        // act on the same FirebaseMessaging.topics set. A name with a space is rejected and
        // reported through onError.
        sdk.subscribeTopic("news", answers);
        FirebaseManager.subscribeTopic("events_vn", answers);
        assertTrue(FirebaseMessaging.topics.containsAll(List.of("news", "events_vn")));
        sdk.unsubscribeTopic("events_vn", answers);
        FirebaseManager.unsubscribeTopic("news", answers);
        assertFalse(FirebaseMessaging.topics.contains("news"));
        assertFalse(FirebaseMessaging.topics.contains("events_vn"));
        sdk.subscribeTopic("bad topic", answers);
        assertEquals(List.of("Subscribe Topic Success", "Subscribe Topic Success", "UnSubscribe Topic Success",
                "UnSubscribe Topic Success", "error Invalid topic name: bad topic"), answers);
    }

    /**
     * Builds the message from a Bundle holding the sender, the notification body under
     * gcm.notification.body, and one data entry whose key decides how the service treats it.
     */
    private static RemoteMessage push(String body, String dataKey) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-1");
        bundle.putString("gcm.notification.body", body);
        bundle.putString(dataKey, "1");
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushTokensAndMessages() throws Exception {
        GFirebaseMessagingService service = Robolectric.setupService(GFirebaseMessagingService.class);
        // A new token is sent on to the server and shows up as a push-token record.
        service.onNewToken("fcm-new-1");
        record("push-token", "token", "fcm-new-1");

        // The main looper is idled after each message so that whatever the service posts has run.
        // A message with the airbridge-uninstall-tracking data key shows no dialog, while an
        // ordinary one shows an alert with the body as its message.
        service.onMessageReceived(push("uninstall check", "airbridge-uninstall-tracking"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        service.onMessageReceived(push("Event starts at 8 PM", "event_id"));
        ShadowLooper.idleMainLooper();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals("Event starts at 8 PM", shadowOf(shown).getMessage());

        // This service only logs the body at debug level under the tag FIR_Tag, and the loop scans
        // every entry for that exact line.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("Gift for you", "gift"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FIR_Tag")) {
            logged |= item.type == Log.DEBUG && item.msg.equals("Message Notification Body: Gift for you");
        }
        assertTrue(logged);
    }
}
