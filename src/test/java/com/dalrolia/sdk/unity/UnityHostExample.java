/*
 * Plays one Unity game session end to end and prints it. SdkActivity is built and UnityBridge
 * initialized, a new ID is registered through the login screens, and then analytics, toast, share,
 * purchase, status and logout calls follow. seen counts the UnityPlayer messages already handled;
 * reply pumps the looper until a newer one arrives and moves seen on by one, so each waiting step
 * takes one message in turn. Nothing is asserted beyond the waits, so the run fails only when a
 * reply never comes.
 */
package com.dalrolia.sdk.unity;

import static com.dalrolia.sdk.SdkScreens.await;
import static com.dalrolia.sdk.SdkScreens.idleFor;
import static com.dalrolia.sdk.SdkScreens.shown;
import static com.dalrolia.sdk.SdkScreens.tap;
import static com.dalrolia.sdk.SdkScreens.type;

import com.dalrolia.sdk.LoginDialog;
import com.dalrolia.sdk.LoginDialog2;
import com.dalrolia.sdk.UserInfoDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start of a Unity game: the game's part only. SdkActivity runs as the game's activity under
 * Robolectric, with the stand-in server up; the game calls UnityBridge as Unity's scripts do, taps
 * through the login screens as a player would; each message to Unity is printed (UnitySendMessage
 * lines) after the step that caused it. Run it with
 * mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private int seen;

    @Test
    public void playSession() {
        StubServer.start();
        // Counts from the messages already queued, because this class does not clear them.
        seen = UnityPlayer.messages.size();
        Robolectric.buildActivity(SdkActivity.class).setup();
        UnityBridge.initialize("GameManager", "OnSdkMessage", "unity-demo-key");
        step("initialize: SDK set up with app key unity-demo-key");

        step("login: the player registers a new ID on the login screen");
        UnityBridge.login();
        tap(shown(LoginDialog2.class), 3);
        LoginDialog login = shown(LoginDialog.class);
        // After view 6, the name, password and email go into the third to fifth text fields with
        // the first two left blank, and view 13 sends them.
        tap(login, 6);
        // The name is built from the clock modulo 100000, for example hero42017, so repeated runs
        // are unlikely to reuse a name.
        String user = "hero" + System.currentTimeMillis() % 100000;
        type(login, "", "", user, "secret123", user + "@mail.example");
        tap(login, 13);
        shown(UserInfoDialog.class);
        System.out.println("   welcome screen shown");
        reply();

        UnityBridge.logEvent("level_up", "{\"level\":2,\"map\":\"forest\"}");
        // Reads the newest event FirebaseAnalytics recorded, which is the one logEvent just added.
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        step("logEvent: Firebase logged " + event.name + " " + event.params);

        UnityBridge.showToast("Progress saved");
        step("showToast: toast shows \"" + ShadowToast.getTextOfLatestToast() + "\"");

        UnityBridge.sendAction("vip_level", "1");
        // sendAction's pair becomes a Firebase user property, read back here by its name.
        step("sendAction: user property vip_level = " + FirebaseAnalytics.userProperties.get("vip_level"));

        step("shareLinkToFacebook");
        UnityBridge.shareLinkToFacebook("https://game.example/invite");
        reply();

        step("startPurchase: gems_100 for 20000 (Google Play billing, unpaid)");
        UnityBridge.startPurchase(user, "gems_100", "s1", "order-" + user, "100 gems", "20000", "Hero", "role-1");
        reply();

        step("reportStatus");
        UnityBridge.reportStatus(UnityBridge.STATUS_SUCCESS, "level 2 loaded");
        reply();

        step("logout");
        UnityBridge.logout();
        reply();
    }

    private static void step(String line) {
        System.out.println("== " + line);
    }

    /** Waits for the next message to Unity; the stand-in UnityPlayer prints it as it arrives. */
    private void reply() {
        await(() -> {
            idleFor(1);
            return UnityPlayer.messages.size() > seen;
        });
        // Moves on by one rather than to the current size, so two messages that arrive together
        // are taken by two reply calls.
        seen++;
    }
}
