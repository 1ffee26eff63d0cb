/*
 * Drives the SDK's login screens end to end under Robolectric against a stub gateway whose account
 * store each test reads and changes directly. A test opens the flow with GosuSdkCore.showLogin,
 * taps views of the shown dialog by index and types into its EditTexts in order through the
 * SdkScreens helpers. It then checks the alert text, the fields the Player callback filled and
 * what GosuSDKUtils saved for the activity. The store is reached through a static field, so its
 * accounts carry over between tests. Tests that change static settings (closed games, page URLs)
 * put them back at their end.
 */
package com.dalrolia.sdk;

import static com.dalrolia.sdk.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.TextViewClickMovement;
import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.GatewayRoutes;
import stubserver.GatewayRoutes.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The same static store the stub gateway answers from, so an account registered here is the
     * one the screens log into and a token can be mapped back to its Account.
     */
    private final GatewayRoutes.Store store = GatewayRoutes.store;
    private Activity activity;

    @Before
    public void setUp() {
        // Every test starts from a fresh activity set up for client id "game-login"; the
        // closed-game test relies on this id when it closes the game.
        activity = start("game-login");
    }

    /**
     * Opens the login chooser and taps its view at index 3, which leads to the ID and password
     * LoginDialog that is returned for typing and tapping.
     */
    private LoginDialog idLogin(Player player) {
        GosuSdkCore.getInstance().showLogin(player);
        tap(shown(LoginDialog2.class), 3);
        return shown(LoginDialog.class);
    }

    @Test
    public void guestPlaysNowThenBindsAnIdFromTheWelcomeScreen() throws Exception {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        // Index 4 on the chooser plays as a guest, as the welcome text and guest flag checked
        // below show.
        tap(shown(LoginDialog2.class), 4);
        UserInfoDialog welcome = shown(UserInfoDialog.class);
        assertTrue(text(welcome).contains("_guest bind account to save your progress."));
        // Looks the guest up by the token the SDK saved, proving that the saved token belongs to a
        // guest account in the store.
        Account guest = store.byToken(GosuSDKUtils.getAccessToken(activity));
        assertTrue(guest.guest && GosuSDKUtils.getGuestFlag(activity));
        tap(welcome, 3);
        BindAccountDialog bind = shown(BindAccountDialog.class);
        // The bind form's first field is filled in advance with the guest's userId.
        assertEquals(guest.userId, views(bind, EditText.class).get(0).getText().toString());
        // isValidEmail is private, so it is reached by reflection; this address tests a dotted
        // local part and a hyphenated domain.
        Method validEmail = BindAccountDialog.class.getDeclaredMethod("isValidEmail", String.class);
        validEmail.setAccessible(true);
        assertTrue((Boolean) validEmail.invoke(bind, "a.b@mail.example-1.com"));
        // Fields are filled in order: userId, new name, password, email; "short" has 5 characters,
        // under the 8 that the alert asks for.
        type(bind, guest.userId, "bound01", "short", "bound01@mail.example");
        tap(bind, 12);
        assertEquals("Password should be consist of 8-30 characters.", alert());
        type(bind, guest.userId, "bound01", "secret123", "bound01@mail.example");
        tap(bind, 12);
        // Binding keeps the guest's userId and gives it the chosen name, so the same Account
        // object is now found under "bound01" and is no longer a guest.
        welcome(player);
        assertEquals(guest.userId, player.userId);
        assertEquals("bound01", player.userName);
        assertEquals(guest, store.accounts.get("bound01"));
        assertFalse(guest.guest || GosuSDKUtils.getGuestFlag(activity));
    }

    @Test
    public void refusedInitReportsTheErrorAndLoginCanBeAskedAgain() {
        // Restarts with an empty client id; the activity field still holds the setUp activity.
        start("");
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        assertEquals("client_id is missing", alert());
        // The player's error callback ran exactly once.
        assertEquals(1, player.errors);
        // The in-progress flag is reset after the failure, so showLogin may be asked again.
        assertFalse(GosuSdkCore.getInstance().loginInProgress);
    }

    @Test
    public void idLoginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() {
        Account account = store.register("idplayer1", "secret123", "id1@mail.example");
        Player player = new Player();
        LoginDialog login = idLogin(player);
        // An empty password draws a different alert from a wrong one.
        type(login, "idplayer1", "");
        tap(login, 5);
        assertEquals("Password incorrect, please try again.", alert());
        type(login, "idplayer1", "wrong");
        tap(login, 5);
        // A wrong password for a known ID ends in -1 and an unknown ID in -2, so the two gateway
        // answers can be told apart.
        assertEquals("ID or password incorrect, please try again. (error_code: )-1", alert());
        type(login, "nobody99", "secret123");
        tap(login, 5);
        assertEquals("ID or password incorrect, please try again. (error_code: )-2", alert());
        type(login, "idplayer1", "secret123");
        tap(login, 5);
        assertTrue(text(shown(UserInfoDialog.class)).contains("Welcome, idplayer1"));
        welcome(player);
        assertEquals(account.userId, player.userId);
        assertEquals("idplayer1", player.userName);
        // The token handed to the player is the one persisted, and it maps back to the registered
        // account.
        assertEquals(GosuSDKUtils.getAccessToken(activity), player.token);
        assertEquals(account, store.byToken(player.token));
        assertEquals("idplayer1", GosuSDKUtils.getUserName(activity));
        assertFalse(GosuSDKUtils.getGuestFlag(activity));
    }

    @Test
    public void registerChecksIdPasswordAndEmailThenLogsTheNewIdIn() throws Exception {
        store.register("taken01", "secret123", "taken01@mail.example");
        Player player = new Player();
        LoginDialog login = idLogin(player);
        // Reflection again; this address tests uppercase letters and a hyphenated domain with
        // several labels.
        Method validEmail = LoginDialog.class.getDeclaredMethod("isValidEmail", String.class);
        validEmail.setAccessible(true);
        assertTrue((Boolean) validEmail.invoke(login, "A.b@Mail-1.sub.example"));
        // After taps at index 6 and 11, the fourth EditText must show its password as visible
        // text.
        tap(login, 6);
        tap(login, 11);
        EditText password = views(login, EditText.class).get(3);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // Each case breaks one rule: a 5-character ID, a 6-character password, an email without
        // "@", and an ID already registered; each row gives the expected alert last.
        String[][] cases = {
                {"abc12", "secret123", "a@mail.example", "ID should be consist more than 6 characters."},
                {"newbie01", "secret", "a@mail.example", "Password should be consist of 8-30 characters."},
                {"newbie01", "secret123", "mail.example", "Email incorrect, please check your email."},
                {"taken01", "secret123", "a@mail.example", "Invalid UserName (incorrect format or used). -2"}};
        for (String[] c : cases) {
            // The first two values clear the ID and password fields of the login form, and the
            // rest fill the register form.
            type(login, "", "", c[0], c[1], c[2]);
            tap(login, 13);
            assertEquals(c[3], alert());
        }
        type(login, "", "", "newbie01", "secret123", "newbie01@mail.example");
        tap(login, 13);
        welcome(player);
        assertEquals("newbie01", player.userName);
        assertEquals(store.accounts.get("newbie01"), store.byToken(player.token));
        // The email typed on registration is the one stored on the new account.
        assertEquals("newbie01@mail.example", store.accounts.get("newbie01").email);
    }

    @Test
    public void facebookLoginLogsTheFacebookAccountIn() {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        // Index 1 is the Facebook login; the user id comes from the current AccessToken.
        tap(shown(LoginDialog2.class), 1);
        welcome(player);
        String facebookId = AccessToken.getCurrentAccessToken().getUserId();
        // The player's name is the Facebook user id followed by "@facebook.com", while the stored
        // email uses an "fb" prefix and another domain.
        assertEquals(facebookId + "@facebook.com", player.userName);
        assertEquals(player.userName, store.byToken(player.token).userName);
        assertEquals("fb" + facebookId + "@facebook.example", store.byToken(player.token).email);
    }

    @Test
    public void googleSignInResultLogsTheGoogleAccountIn() {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        tap(shown(LoginDialog2.class), 2);
        // Robolectric launches nothing, so the test takes the sign-in request the SDK started and
        // gives its result back itself with RESULT_OK.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        GosuSdkCore.getInstance().onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        welcome(player);
        // The player's name is the account_email extra of the sign-in result.
        assertEquals(signIn.intent.getStringExtra("account_email"), player.userName);
        assertEquals(player.userName, store.byToken(player.token).userName);
    }

    @Test
    public void savedSessionIsRefreshedAndAnExpiredOneShowsLoginAgain() {
        Account account = store.register("saved01", "secret123", "saved01@mail.example");
        String saved = store.issueToken(account);
        // With a valid token saved, showLogin takes the saved-session path and shows no chooser.
        GosuSDKUtils.saveAccessToken(activity, saved);
        Player player = welcome(showLogin());
        assertEquals("saved01", player.userName);
        // The session is refreshed: the player gets a new token and the saved one is revoked in
        // the store.
        assertNotEquals(saved, player.token);
        assertEquals(account, store.byToken(player.token));
        assertNull(store.byToken(saved));

        // Dropping the token from the store expires the session; the next showLogin clears the
        // saved token and shows the chooser, with no error told to the player.
        store.tokens.remove(player.token);
        Player again = showLogin();
        shown(LoginDialog2.class);
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertEquals(0, again.errors);
    }

    /**
     * Opens the login flow for a new Player and returns it at once, without waiting for any
     * screen.
     */
    private static Player showLogin() {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        return player;
    }

    @Test
    public void forgotPasswordSendsAnOtpAndResetsThePassword() {
        Account account = store.register("forgot01", "oldpass123", "forgot01@mail.example");
        LoginDialog login = idLogin(new Player());
        // Index 7 opens the forgot-password screen.
        tap(login, 7);
        PasswordResetDialog ask = shown(PasswordResetDialog.class);
        // The button at index 2 sends the request; the first click is made with an empty ID field.
        view(ask, Button.class, 2).performClick();
        assertEquals("Please enter your ID.", String.valueOf(ask.accountInput.getError()));
        // The error is cleared, so the next check sees an error set again for the input of only
        // spaces.
        ask.accountInput.setError(null);
        type(ask, "   ");
        view(ask, Button.class, 2).performClick();
        assertEquals("Please enter your ID.", String.valueOf(ask.accountInput.getError()));
        type(ask, "nobody77");
        view(ask, Button.class, 2).performClick();
        // An ID that is not registered ends in -2.
        assertEquals("Your account is not registered with email or something wrong. (error_code: -2)", alert());
        type(ask, "forgot01");
        view(ask, Button.class, 2).performClick();
        ResetPasswordDialog reset = shown(ResetPasswordDialog.class);
        assertTrue(text(reset).contains("●●●●got01@mail.example"));
        // "1" is not the code the store issued, so the reset fails.
        type(reset, "1", "newpass123", "newpass123");
        tap(reset, 8);
        assertEquals("Reset password fail, please try again.", alert());
        // store.otps holds the code issued for each ID; a 5-character new password is refused on
        // the field, not by an alert.
        type(reset, store.otps.get("forgot01"), "short", "short");
        tap(reset, 8);
        assertEquals("Password should be consist of 8-30 characters", String.valueOf(reset.newPasswordInput.getError()));
        type(reset, store.otps.get("forgot01"), "newpass123", "newpass123");
        tap(reset, 8);
        assertEquals("Reset password successful.", alert());
        // The Account object's password is changed in place, and the screen returns to
        // LoginDialog.
        assertEquals("newpass123", account.password);
        shown(LoginDialog.class);
    }

    @Test
    public void closedGameShowsItsAlertOnTheWelcomeScreenAndLogsNoOneIn() {
        // Marks this client id closed in the stub, so login answers with the maintenance message.
        store.closedGames.add("game-login");
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        enterId("closed01", "secret123");
        shown(UserInfoDialog.class);
        assertEquals("Game game-login is closed for maintenance", alert());
        // Lets 4 more units of pending work run, so that a delayed login would have reached the
        // player; none does.
        idleFor(4);
        assertNull(player.userName);
        store.closedGames.remove("game-login");
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        // Both pages point at localhost, where the stub serves them, and below must answer 200.
        SdkSettings.tempPageUrl = "http://localhost/terms.html";
        SdkSettings.policyPageUrl = "http://localhost/policy.html";
        LoginDialog login = idLogin(new Player());
        // Index 6 shows the register form, whose TextView at index 14 holds the two links.
        tap(login, 6);
        // The link's own listener, as TextViewClickMovement calls it for the link touched (text
        // layout under Robolectric does not place the links where a touch could tell them apart).
        Field field = TextViewClickMovement.class.getDeclaredField("listener");
        field.setAccessible(true);
        TextViewClickMovement.LinkListener links = (TextViewClickMovement.LinkListener)
                field.get(view(login, TextView.class, 14).getMovementMethod());
        String[][] cases = {{"Term of service", SdkSettings.tempPageUrl}, {"Privacy Policy", SdkSettings.policyPageUrl}};
        for (String[] c : cases) {
            // The link text alone picks the page that opens in WebLoginDialog.
            links.onLinkClick(c[0], TextViewClickMovement.LinkType.WEB_URL);
            WebLoginDialog page = shown(WebLoginDialog.class);
            assertEquals(c[1], shadowOf(views(page, WebView.class).get(0)).getLastLoadedUrl());
            assertEquals(200, ((HttpURLConnection) new URL(c[1]).openConnection()).getResponseCode());
            // Dismissed, so the next shown call finds the dialog for the next link.
            page.dismiss();
        }
        // The default URLs are put back so later tests see them.
        SdkSettings.tempPageUrl = SdkSettings.defaultTempPageUrl;
        SdkSettings.policyPageUrl = SdkSettings.defaultPolicyPageUrl;
    }

    @Test
    public void webLoginExchangesTheReturnedCodeForAToken() throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        String[] token = new String[1];
        WebLoginDialog web = new WebLoginDialog(activity, 2, received -> token[0] = received);
        web.show();
        WebView page = views(web, WebView.class).get(0);
        String address = shadowOf(page).getLastLoadedUrl();
        assertTrue(address.startsWith(APIGateway.webviewLoginModel + "partner=google&client_id=game-login&returnurl="));
        // follow requests the login page with an email added and returns an address on the app's
        // return URL carrying a code.
        String back = follow(address + "&email=web01@gmail.example");
        assertTrue(back.startsWith("https://app-return.example/?code="));
        // The client takes over the return URL, closes the dialog and swaps the code for a token
        // in the background, so the test waits for the listener.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        assertFalse(web.isShowing());
        await(() -> token[0] != null);
        assertEquals(token[0], GosuSDKUtils.getAccessToken(activity));
        assertEquals("web01@gmail.example", store.byToken(token[0]).userName);
    }

    @Test
    public void webLoginTellsTheListenerWhenTheCodeBringsNoToken() {
        boolean[] told = {false};
        // An unknown code must reach the listener as a null token.
        WebLoginDialog web = new WebLoginDialog(activity, 2, received -> told[0] = received == null);
        web.show();
        WebView page = views(web, WebView.class).get(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app-return.example/?code=unknown");
        await(() -> told[0]);
    }
}
