/*
 * Tests UnityBridge calls made by a game running in SdkActivity, checking the replies they send to
 * Unity. setUp starts StubServer and resets the login state, clears UnityPlayer.messages, builds
 * SdkActivity and then initializes the bridge, in that order so the SDK is set on the game's
 * activity. Replies arrive as UnityPlayer.messages entries of target, method and "Action;json"
 * text. reply pumps the looper until one is queued and removes it, so each call takes the replies
 * in order. Logins go through SdkScreens against accounts in GatewayRoutes.store.
 */
package com.dalrolia.sdk.unity;

import static com.dalrolia.sdk.SdkScreens.await;
import static com.dalrolia.sdk.SdkScreens.enterId;
import static com.dalrolia.sdk.SdkScreens.idleFor;
import static com.dalrolia.sdk.SdkScreens.logIn;
import static com.dalrolia.sdk.SdkScreens.shown;
import static com.dalrolia.sdk.SdkScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrolia.gstracking.GFirebaseMessagingService;
import com.dalrolia.sdk.FloatingView;
import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.LoginDialog2;
import com.dalrolia.sdk.SdkScreens;
import com.dalrolia.sdk.UserInfoDialog;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.GatewayRoutes;

/** A Unity game's calls through UnityBridge and SdkActivity (U1–U3, U9, U13, U14), as Unity receives their replies. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private ActivityController<SdkActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // The server up and the login state reset; then the game starts as Unity starts it.
        SdkScreens.start("unity-plain");
        // Messages left by earlier tests in the process would otherwise be taken as this test's
        // replies.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(SdkActivity.class).setup();
        activity = controller.get();
        // GameManager and OnSdkMessage are the object and method each reply is addressed to; reply
        // checks both.
        UnityBridge.initialize("GameManager", "OnSdkMessage", "unity-key");
    }

    @Test
    public void initializeSetsTheSdkUpOnTheGameActivityWithTheAppKeyAndStartsAnalytics() {
        assertEquals("unity-key", SdkSettings.gameName);
        assertSame(activity, GosuSdkCore.getInstance().activity);
        // Analytics started on the game's activity: a push message shows its dialog there.
        Bundle push = new Bundle();
        push.putString("gcm.notification.body", "Event starts at 8 PM");
        Robolectric.setupService(GFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // idleFor(0) runs the posted task that shows the dialog, without moving the clock.
        idleFor(0);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps the activity, so its base context is what is compared.
        assertSame(activity, ((ContextWrapper) shown.getContext()).getBaseContext());
    }

    @Test
    public void loginRepliesWithThePlayerOfTheLoginScreens() throws Exception {
        UnityBridge.login();
        enterId("unity001", "secret123");
        shown(UserInfoDialog.class);
        JSONObject login = reply("Login");
        GatewayRoutes.Account account = GatewayRoutes.store.accounts.get("unity001");
        assertEquals(UnityBridge.STATUS_SUCCESS, login.getInt("status"));
        assertEquals(account.userId, login.getString("userid"));
        assertEquals("unity001", login.getString("username"));
        // The reply's token maps back to the same account in the store, so the gateway issued it
        // for this login.
        assertSame(account, GatewayRoutes.store.byToken(login.getString("accesstoken")));
    }

    @Test
    public void logoutEndsTheSessionOnTheGateway() throws Exception {
        String token = logIn("unity002", "secret123").token;
        UnityBridge.logout();
        assertEquals(UnityBridge.STATUS_SUCCESS, reply("Logout").getInt("status"));
        // The store no longer knows the old token, so the logout reached the gateway; the saved
        // token is also emptied.
        assertNull(GatewayRoutes.store.byToken(token));
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
    }

    @Test
    public void showToastShowsTheMessage() {
        UnityBridge.showToast("Progress saved");
        assertEquals("Progress saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportStatusRepliesWithStatusAndMessage() throws Exception {
        UnityBridge.reportStatus(UnityBridge.STATUS_ERROR, "level failed to load");
        // The reply echoes the given status and message under the ReportStatus action.
        JSONObject status = reply("ReportStatus");
        assertEquals(UnityBridge.STATUS_ERROR, status.getInt("status"));
        assertEquals("level failed to load", status.getString("message"));
    }

    @Test
    public void activityResultsReachOverlayAndGoogleHandlersAndDestroyTearsTheSdkDown() throws Exception {
        // The player grants the overlay permission: the floating bubble's service starts.
        ShadowSettings.setCanDrawOverlays(false);
        GosuSdkCore.getInstance().showFloatingButton();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        // Permission is switched on before the result returns, so the result handler finds it
        // granted and starts FloatingView.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingView.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent that was started; the newest view in its window
        // manager after create is kept as the bubble's root, to be checked again after destroy.
        FloatingView bubble = Robolectric.buildService(FloatingView.class, started).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.getSystemService(Context.WINDOW_SERVICE));
        View root = windows.getViews().get(windows.getViews().size() - 1);

        // Google's sign-in result, handed back to the activity, logs the player in.
        GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        UnityBridge.login();
        // View 2 on LoginDialog2 starts Google sign-in, which the next line picks up as an
        // activity started for result.
        tap(shown(LoginDialog2.class), 2);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in intent is handed back as the result data, and its account_email extra
        // becomes the username in the Login reply.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        assertEquals(signIn.intent.getStringExtra("account_email"), reply("Login").getString("username"));

        // Destroying the activity tears down the SDK: FloatingView.instance is cleared, the
        // bubble's view is removed and the service stops itself.
        controller.pause().stop().destroy();
        assertNull(FloatingView.instance);
        assertFalse(windows.getViews().contains(root));
        assertTrue(shadowOf(bubble).isStoppedBySelf());
    }

    /** The next reply to Unity for that action, once it comes. */
    private static JSONObject reply(String action) throws Exception {
        // Each round moves the clock on by 1 s, so replies that are delayed come due.
        await(() -> {
            idleFor(1);
            return !UnityPlayer.messages.isEmpty();
        });
        // Removed so that the next reply call takes the following message.
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals("GameManager", message[0]);
        assertEquals("OnSdkMessage", message[1]);
        assertTrue(message[2], message[2].startsWith(action + ";"));
        // The JSON follows "Action;"; for "Logout;{...}" parsing starts at the brace.
        return new JSONObject(message[2].substring(action.length() + 1));
    }
}
