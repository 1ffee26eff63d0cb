/*
 * Walks the account screens as a user would, using the SdkScreens helpers against
 * GatewayRoutes.store, which both seeds accounts and is inspected afterwards. Each test starts the
 * SDK for a game key, logs in where it needs to and then asserts on dialog text, field errors and
 * the store. The flows covered are account details and phone activation, password reset, the
 * update prompt, logout by call and by web page, switching accounts and account deletion. Outcome
 * gathers what the logout and delete listeners report into one field that await polls.
 */
package com.dalrolia.sdk;

import static com.dalrolia.sdk.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayRoutes;
import stubserver.GatewayRoutes.Account;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * This is the same store the routes answer from, so accounts registered here are the ones
     * logIn checks against.
     */
    private final GatewayRoutes.Store store = GatewayRoutes.store;
    private Activity activity;

    /** What a logout or delete listener was told. */
    static class Outcome implements LoginDialog.LogOutCallback, GosuSdkCore.DeleteAccountListener {
        /**
         * Declared volatile so a value set by a listener on another thread is seen by the polling
         * await, and null means no answer yet.
         */
        volatile String said;

        public void onLogOut() {
            said = "out";
        }

        public void onLogOutFailed() {
            said = "failed";
        }

        public void onSuccess(String message) {
            said = message;
        }

        public void onError(String message) {
            said = "error " + message;
        }

        public void onCancel() {
            said = "cancel";
        }
    }

    @Before
    public void setUp() {
        // Each test begins on a fresh SDK activity for the key game-account, and the update test
        // replaces it with one for game-old.
        activity = start("game-account");
    }

    private AccountDialog accountScreen(Player player) {
        AccountDialog account = new AccountDialog(activity, player);
        account.show();
        return account;
    }

    @Test
    public void accountScreenShowsNameAndBalanceAndActivatesThePhoneByOtp() {
        // Gold 250 is set on the stored account before login so the balance can be seen on screen.
        // The checks below match dialog texts separated by |, hence the |250| match.
        store.register("acct0001", "secret123", "acct0001@mail.example").gold = 250;
        logIn("acct0001", "secret123");
        Player player = new Player();
        AccountDialog account = accountScreen(player);
        await(() -> text(account).contains("|250|"));
        assertTrue(text(account).contains("acct0001|"));
        assertTrue(text(account).contains("*   ID has bound|*   Active ID|"));
        // The phone dialog rejects both an empty and an all-space number with the same error. The
        // error is cleared in between so the second assertion cannot pass on the old one.
        tap(account, 6);
        PhoneBindDialog phone = shown(PhoneBindDialog.class);
        view(phone, Button.class, 2).performClick();
        assertEquals("Please enter your phonenumber", String.valueOf(views(phone, EditText.class).get(0).getError()));
        views(phone, EditText.class).get(0).setError(null);
        type(phone, "   ");
        view(phone, Button.class, 2).performClick();
        assertEquals("Please enter your phonenumber", String.valueOf(views(phone, EditText.class).get(0).getError()));
        type(phone, "0901234567");
        view(phone, Button.class, 2).performClick();
        ActivationDialog activation = shown(ActivationDialog.class);
        // Blank input fails locally with a field error, while a wrong code gets a failure alert
        // from the server. Only the OTP the store issued for this account succeeds, filling
        // player.userName and marking the phone active.
        type(activation, "  ");
        tap(activation, 7);
        assertEquals("OTP Code invalid.", String.valueOf(views(activation, EditText.class).get(0).getError()));
        type(activation, "1");
        tap(activation, 7);
        assertEquals("Actice ID fail, please try again.", alert());
        type(activation, store.otps.get("acct0001"));
        tap(activation, 7);
        assertEquals("You have actived ID success.", alert());
        assertEquals("acct0001", player.userName);
        assertTrue(store.accounts.get("acct0001").phoneActive);
        shown(UserInfoDialog.class).dismiss();
        // A reopened account screen shows the number masked to its last five digits, so 0901234567
        // appears as *****34567.
        assertTrue(text(accountScreen(player)).contains("*   Actived: *****34567|"));
    }

    @Test
    public void changePasswordFromTheAccountScreenByEmailOtpAndSms() {
        logIn("acct0002", "secret123");
        tap(accountScreen(new Player()), 7);
        ResetPasswordDialog reset = shown(ResetPasswordDialog.class);
        // The email is masked to the last five characters of its local part: acct0002 keeps t0002,
        // behind four dots.
        assertTrue(text(reset).contains("●●●●t0002@mail.example"));
        // SEND_SMS is granted before the tap, and the tap then starts an smsto intent to 6058
        // whose body is XN DT followed by the user name.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        tap(reset, 9);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:6058", sms.getDataString());
        assertEquals("XN DT acct0002", sms.getStringExtra("sms_body"));
        // type fills the dialog's fields in order: first the OTP from the store, then the new
        // password twice.
        type(reset, store.otps.get("acct0002"), "newpass12", "newpass12");
        tap(reset, 8);
        assertEquals("Reset password successful.", alert());
        assertEquals("newpass12", store.accounts.get("acct0002").password);
        shown(AccountDialog.class);
    }

    @Test
    public void updatePromptOpensTheStorePageWhenANewerVersionIsOut() {
        // The server reports 1000 as the latest version code for game-old. The prompt appears over
        // the login dialog, and its positive button opens the store page for this package.
        store.latestVersionCodes.put("game-old", 1000);
        activity = start("game-old");
        GosuSdkCore.getInstance().showLogin(new Player());
        shown(LoginDialog2.class);
        AlertDialog update = shown(AlertDialog.class);
        assertEquals("A new version is available, please update the game.", String.valueOf(shadowOf(update).getMessage()));
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutAndWebLogoutEndTheSessionOnTheServer() throws Exception {
        // The session must end in both places: the local access token is cleared to empty, and the
        // server no longer finds the token.
        String token = logIn("out00001", "secret123").token;
        Outcome outcome = new Outcome();
        GosuSdkCore.getInstance().logOut(outcome);
        await(() -> outcome.said != null);
        assertEquals("out", outcome.said);
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertNull(store.byToken(token));

        token = logIn("out00001", "secret123").token;
        Outcome page = new Outcome();
        // The dialog loads the web logout address with the token appended, and the test drives its
        // WebViewClient by hand. Starting the first page shows the progress bar. follow(address)
        // ends the server session, as the store check shows, and gives back the next address.
        // Starting that page reports the logout, closes the dialog and clears the token.
        LogoutDialog logout = new LogoutDialog(activity, page);
        logout.showDialog();
        String address = shadowOf(logout.webView).getLastLoadedUrl();
        assertEquals(APIGateway.webviewLogoutUrl + token, address);
        shadowOf(logout.webView).getWebViewClient().onPageStarted(logout.webView, address, null);
        assertEquals(View.VISIBLE, logout.progressBar.getVisibility());
        String back = follow(address);
        assertNull(store.byToken(token));
        shadowOf(logout.webView).getWebViewClient().onPageStarted(logout.webView, back, null);
        assertEquals("out", page.said);
        assertFalse(logout.dialog.isShowing());
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
    }

    @Test
    public void logoutOnTheWelcomeScreenSwitchesAccount() {
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        enterId("switch01", "secret123");
        // Logging out from the welcome screen clears the token and returns to the login dialog.
        // The loop then keeps idling for about two seconds of wall time to show that nothing logs
        // the player back in.
        tap(shown(UserInfoDialog.class), 2);
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        shown(LoginDialog2.class);
        long end = System.currentTimeMillis() + 2000;
        await(() -> {
            idleFor(1);
            return player.token != null || System.currentTimeMillis() > end;
        });
        assertNull(player.token);
    }

    @Test
    public void deleteAccountAsksFirstThenDeletesIt() {
        Outcome outcome = new Outcome();
        // Without a session the call fails at once with the message shown. With a session it asks
        // first: the negative button reports cancel and deletes nothing, and the positive button
        // deletes the account on the server, clears the token and passes on the server's message.
        GosuSdkCore.getInstance().deleteAcount(outcome);
        assertEquals("error Vui lòng đăng nhập trước khi sử dụng chức năng này", outcome.said);
        logIn("delete01", "secret123");
        GosuSdkCore.getInstance().deleteAcount(outcome);
        press(shown(AlertDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", outcome.said);
        // Reset so the wait below ends on the delete answer and not on the earlier cancel.
        outcome.said = null;
        GosuSdkCore.getInstance().deleteAcount(outcome);
        press(shown(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        await(() -> outcome.said != null);
        assertEquals("Account delete01 deleted", outcome.said);
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertNull(store.accounts.get("delete01"));
    }
}
