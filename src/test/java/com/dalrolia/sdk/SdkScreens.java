/*
 * Drives the SDK's login screens under Robolectric so that tests can begin from a real logged-in
 * session. start brings StubServer up and sets the SDK on a fresh activity, so it must come before
 * the other helpers. Every wait goes through await, which pumps the main looper until a condition
 * holds; shown, alert and welcome are built on it. Dialogs are found in ShadowDialog's list of
 * shown dialogs, newest first, and their views by walking the window's view tree, so tap, type and
 * text all depend on the order of that tree. logIn and playAsGuest chain showLogin, the screens
 * and welcome into one call that returns what the callback got.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.facebook.AccessToken;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.GatewayRoutes;
import stubserver.StubServer;

/**
 * Test helper for the login and account screens: starts the SDK on an activity with the stand-in
 * server up, finds the screens and their views, waits for the server's answers, and logs a player
 * in through the screens (logIn, playAsGuest), so that tests of later jobs start from a real session.
 */
public final class SdkScreens {
    /** What the game's login callback got. */
    public static final class Player implements LoginDialog.LoginCallback {
        /**
         * Volatile so that values written by whatever thread runs the callback are seen by the
         * polling loop in welcome.
         */
        public volatile String userId, userName, token;
        /**
         * Counts onError calls; a later success does not reset it, so a test can tell that an
         * error came before the login.
         */
        public volatile int errors;

        @Override
        public void onLoginSuccess(String userId, String userName, String token) {
            this.userId = userId;
            this.userName = userName;
            // token is written last because welcome waits only on token; with volatile writes in
            // this order, userId and userName are already visible once token is.
            this.token = token;
        }

        @Override
        public void onError() {
            errors++;
        }
    }

    private SdkScreens() {
    }

    /** The stand-in server up and the SDK set up, as the game does, on a new activity. */
    public static Activity start(String gameKey) {
        // Started before setupSdk so that requests made from then on reach StubServer's routes.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The core is a process-wide singleton, so a login flag left set by an earlier test in the
        // same process is cleared before the SDK is set up again.
        GosuSdkCore.getInstance().loginInProgress = false;
        GosuSdkCore.getInstance().setupSdk(activity, gameKey);
        // Clears Facebook's current token so no earlier login carries into this test.
        AccessToken.setCurrentAccessToken(null);
        // Forgets dialogs shown before, so find and shown see only this test's screens.
        ShadowDialog.reset();
        return activity;
    }

    /** Runs the main looper until done holds (an answer came, a screen showed); fails after 10 s. */
    public static void await(BooleanSupplier done) {
        // Polls every 20 ms against a 10 000 ms wall-clock deadline; the condition is checked
        // before any sleep, so a condition that already holds returns at once without idling the
        // looper.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ending the wait early.
                throw new AssertionError(e);
            }
            // Runs whatever has been posted to the main looper meanwhile, so answers handed to the
            // main thread are delivered between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the screen's timers run (the welcome screen closes after 3 s). */
    public static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every delayed task that comes due on the
        // way; idleFor(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The latest dialog of that type on screen, once it shows. */
    public static <T extends Dialog> T shown(Class<T> type) {
        // Waits until a match shows, then looks again, because await gives back nothing.
        await(() -> find(type) != null);
        return find(type);
    }

    public static <T extends Dialog> T find(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end of ShadowDialog's list, which is kept in the order dialogs were
        // shown, so the newest open match wins; dismissed dialogs are passed over by isShowing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        // null when no dialog of that type is showing; shown waits on this.
        return null;
    }

    /** The message of the next alert that shows (not the loading one); the alert is closed. */
    public static String alert() {
        // ProgressDialog is a subclass of AlertDialog, so the wait uses message(), which ignores
        // it, rather than find, which would stop at a loading dialog.
        await(() -> message() != null);
        AlertDialog alert = (AlertDialog) find(AlertDialog.class);
        String message = message();
        // Dismissed so that the next alert() call waits for a newer alert instead of reading this
        // one again.
        alert.dismiss();
        return message;
    }

    private static String message() {
        AlertDialog alert = find(AlertDialog.class);
        // String.valueOf turns a missing message into the text "null" rather than null, so an
        // alert without a message still ends the wait.
        return alert == null || alert instanceof ProgressDialog ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** The views of the dialog of that type, in the order of its view tree. */
    public static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Starts from the decor view so that title, content and buttons are all searched.
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth-first with the parent before its children, so the list follows the tree's
        // pre-order; for a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The first view of that type with that id (the screens give several views one id). */
    public static <T extends View> T view(Dialog dialog, Class<T> type, int id) {
        // Several views can share one id, so the first in tree order is taken.
        for (T view : views(dialog, type)) {
            if (view.getId() == id) {
                return view;
            }
        }
        // Fails the test rather than returning null when no view of that type has the id.
        throw new AssertionError("no view " + id);
    }

    /** The text views' texts, joined. */
    public static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views(dialog, TextView.class)) {
            // Each text is followed by '|', so views reading "A" and "B" give "A|B|", and an empty
            // view adds just "|".
            text.append(view.getText()).append('|');
        }
        return text.toString();
    }

    /** Types into the dialog's text fields, in order. */
    public static void type(Dialog dialog, String... texts) {
        List<EditText> fields = views(dialog, EditText.class);
        // Texts go to fields by their position in the tree; an empty string still fills a field,
        // and more texts than fields throws IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
    }

    /** A tap; the login screen drops taps that come within a second of the one before. */
    public static void tap(Dialog dialog, int id) {
        // 1100 ms is past the one-second gap, so each tap counts even when taps follow each other
        // directly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view(dialog, View.class, id).performClick();
    }

    /** Presses one of the alert's buttons (its click comes through the main looper). */
    public static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        // Runs the click handler that was posted to the main looper, so its effects are visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the page at that address sends the browser (its refresh address), as a WebView would follow. */
    public static String follow(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(next.find());
            return next.group(1);
        }
    }

    /**
     * Logs the player in with ID and password through GosuSdkCore.showLogin, the login screens and
     * the welcome screen, registering the account on the stand-in gateway first if it is new.
     */
    public static Player logIn(String userName, String password) {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        enterId(userName, password);
        return welcome(player);
    }

    /**
     * On the login screen that a login call (GosuSdkCore.showLogin, UnityBridge.login) put up: logs
     * in with ID and password, registering the account first if it is new. The welcome screen
     * follows, and the login callback 3 s after it.
     */
    public static void enterId(String userName, String password) {
        // Registers only names the store does not yet hold, so logging in twice with one name
        // reuses the account.
        if (!GatewayRoutes.store.accounts.containsKey(userName)) {
            GatewayRoutes.store.register(userName, password, userName + "@mail.example");
        }
        // Tapping view 3 on LoginDialog2 leads to LoginDialog, whose first two text fields take
        // the name and password; view 5 sends them.
        tap(shown(LoginDialog2.class), 3);
        LoginDialog login = shown(LoginDialog.class);
        type(login, userName, password);
        tap(login, 5);
    }

    /**
     * The session that an ID login leaves once the profile has loaded (LoginDialog), for an account
     * of the stand-in gateway, set without the screens.
     */
    public static void session(Activity activity, GatewayRoutes.Account account) {
        // Sets the saved token, user fields and flags directly, with no screens and no login
        // request; the token comes from the gateway store, so StubServer accepts it.
        GosuSDKUtils.saveAccessToken(activity, GatewayRoutes.store.issueToken(account));
        SdkSettings.currentUserId = account.userId;
        SdkSettings.lastUrl = account.userName;
        SdkSettings.initialized = false;
        GosuSDKUtils.saveLogonFlag(activity, true);
        GosuSDKUtils.saveGuestFlag(activity, false);
        GosuSDKUtils.saveUserName(activity, account.userName);
    }

    /** Plays now as this device's guest through GosuSdkCore.showLogin. */
    public static Player playAsGuest() {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        // View 4 on LoginDialog2 starts the guest login.
        tap(shown(LoginDialog2.class), 4);
        return welcome(player);
    }

    /** Waits for the welcome screen and for the login callback it gives after 3 s. */
    public static Player welcome(Player player) {
        shown(UserInfoDialog.class);
        // Each round moves the clock on by 1 s, so the callback's 3 s delay comes due within a few
        // rounds; the wait ends once token is set.
        await(() -> {
            idleFor(1);
            return player.token != null;
        });
        return player;
    }
}
