/*
 * Tests share and tracking calls of a Unity game started in SdkActivity through UnityBridge. setUp
 * starts StubServer, clears the UnityPlayer messages and the FirebaseAnalytics events, then builds
 * the activity and initializes the bridge. Share replies are read from the last UnityPlayer
 * message, tracking from the last FirebaseAnalytics event or user property, and vendor reports
 * from VendorRoutes. Since reply and lastEvent read without waiting, each check must come right
 * after the call that produced it.
 */
package com.dalrolia.sdk.unity;

import static com.dalrolia.sdk.SdkScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.MyFirebaseMessagingService;
import com.dalrolia.sdk.utils.SdkSettings;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.VendorRoutes;

/** Share and tracking calls of a Unity game (U5–U8, U10–U12), started as the game starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class UnityShareTrackingTest {
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        UnityPlayer.messages.clear();
        FirebaseAnalytics.events.clear();
        activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        UnityBridge.initialize("GameManager", "OnSdkMessage", "game-key");
    }

    private static JSONObject reply(String action) throws Exception {
        // Reads the newest message without waiting or removing it, so it sees only replies already
        // sent when the call returns.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("GameManager", last[0]);
        assertEquals("OnSdkMessage", last[1]);
        assertTrue(last[2], last[2].startsWith(action + ";"));
        return new JSONObject(last[2].substring(action.length() + 1));
    }

    private static Bundle lastEvent(String name) {
        // Fails unless the newest event has that name, then hands back its parameters.
        FirebaseAnalytics.LoggedEvent last = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals(name, last.name);
        return last.params;
    }

    @Test
    public void shareRepliesReachUnity() throws Exception {
        UnityBridge.shareLinkToFacebook("https://game.example/event");
        JSONObject link = reply("ShareLinkToFacebook");
        assertEquals(UnityBridge.STATUS_SUCCESS, link.getInt("status"));
        assertEquals("You have share link to Facebook success!", link.getString("message"));

        UnityBridge.sharePhotoToFacebook(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(UnityBridge.STATUS_SUCCESS, reply("SharePhotoToFacebook").getInt("status"));
        // A null bitmap ends in a failure reply with the message "Nothing to share.".
        UnityBridge.sharePhotoToFacebook(null);
        JSONObject noPhoto = reply("SharePhotoToFacebook");
        assertEquals(UnityBridge.STATUS_FAILURE, noPhoto.getInt("status"));
        assertEquals("Nothing to share.", noPhoto.getString("message"));

        // Set for this one call; finally resets it so that a failure does not leave later shares
        // cancelled.
        ShareDialog.userCancels = true;
        try {
            UnityBridge.shareVideoToFacebook(Uri.parse("file:///sdcard/clip.mp4"));
        } finally {
            ShareDialog.userCancels = false;
        }
        JSONObject cancel = reply("ShareVideoToFacebook");
        assertEquals(UnityBridge.STATUS_FAILURE, cancel.getInt("status"));
        assertEquals("You cancel share video to Facebook!", cancel.getString("message"));
        // Four share calls, four replies: none was doubled or lost.
        assertEquals(4, UnityPlayer.messages.size());
    }

    @Test
    public void logEventLogsFirebaseEventWithItsParams() {
        UnityBridge.logEvent("level_up", "{\"level\":5,\"map\":\"forest\"}");
        Bundle params = lastEvent("level_up");
        // The number 5 in the JSON comes out as the text "5".
        assertEquals("5", params.getString("level"));
        assertEquals("forest", params.getString("map"));
    }

    @Test
    public void showBannerAdTracksTheScreen() {
        UnityBridge.showBannerAd("home_banner", "HomeScreen");
        Bundle params = lastEvent(FirebaseAnalytics.Event.SCREEN_VIEW);
        assertEquals("home_banner", params.getString(FirebaseAnalytics.Param.SCREEN_NAME));
        assertEquals("HomeScreen", params.getString(FirebaseAnalytics.Param.SCREEN_CLASS));
    }

    @Test
    public void sendActionSetsUserProperty() {
        UnityBridge.sendAction("vip_level", "3");
        assertEquals("3", FirebaseAnalytics.userProperties.get("vip_level"));
    }

    @Test
    public void postScoreReportsAppOpenThenEnablesNotifications() throws Exception {
        // The FCM token is set first so that the notification report can carry it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        // A marker value, so the later check shows that postScore replaced it with the device
        // name.
        SdkSettings.deviceModelLabel = "N/A";
        // Counts earlier appopen reports, so exactly one new report is expected.
        int before = VendorRoutes.reports("appopen").size();
        UnityBridge.postScore("High score", "https://game.example/score.png", "Beat 100");
        // Waits until the notification registration flag is saved; the reports are read only after
        // that.
        await(() -> GosuSDKUtils.isRegNotifSet(activity));

        List<Map<String, String>> opens = VendorRoutes.reports("appopen");
        Map<String, String> open = opens.get(opens.size() - 1);
        assertEquals(before + 1, opens.size());
        assertEquals("game-key", open.get("client_id"));
        // postScore's title, image address and text are sent as type, key and link.
        assertEquals("High score", open.get("type"));
        assertEquals("https://game.example/score.png", open.get("key"));
        assertEquals("Beat 100", open.get("link"));
        assertEquals(GosuSDKUtils.getDeviceName(), SdkSettings.deviceModelLabel);
        List<Map<String, String>> notifications = VendorRoutes.reports("notification");
        Map<String, String> notification = notifications.get(notifications.size() - 1);
        // Both reports carry the same device id.
        assertEquals(open.get("device_id"), notification.get("device_id"));
        assertEquals("fcm-token-1", notification.get("fcm_token"));
    }
}
