/*
 * Runs GosuApiClient calls against the stub gateway and vendor servers from a Robolectric
 * SdkActivity. Each test checks either what the servers recorded or what the callback received.
 * setUp must start the stub server, build the activity and set up the SDK with "game-key" before
 * the client is made, because the reports read that key back as client_id. logIn registers an
 * account on the stub gateway and puts it in the session. Answer turns both callback outcomes into
 * a value, so its await ends on failure too.
 */
package com.dalrolia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.SdkScreens;
import com.dalrolia.sdk.unity.SdkActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.GatewayRoutes;
import stubserver.StubServer;
import stubserver.VendorRoutes;

/** G1: the GosuApiClient calls that no screen makes, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GosuApiClientTest {
    private Activity activity;
    private GosuApiClient client;

    @Before
    public void setUp() {
        StubServer.start();
        // setup() drives the activity through create, start and resume, so it is live before the
        // SDK is set up on it.
        activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        GosuSdkCore.getInstance().setupSdk(activity, "game-key");
        client = new GosuApiClient(activity);
    }

    /** A player logged in as the login screens leave the session. */
    private GatewayRoutes.Account logIn(String userName) {
        GatewayRoutes.Account account = GatewayRoutes.store.register(userName, "secret1", userName + "@mail.example");
        SdkScreens.session(activity, account);
        return account;
    }

    /** What a call handed its callback: the answer, or "failure". */
    private static final class Answer implements GosuApiClient.ResultCallback {
        /**
         * Volatile, so the test thread polling in await sees a value written by whichever thread
         * runs the callback.
         */
        volatile String value;

        @Override
        public void onSuccess6(String response) {
            value = response;
        }

        @Override
        public void onFailure() {
            // "failure" is not JSON, so await throws a JSONException rather than letting a failed
            // call pass.
            value = "failure";
        }

        JSONObject await() throws Exception {
            SdkScreens.await(() -> value != null);
            return new JSONObject(value);
        }
    }

    @Test
    public void trackInstallIsReportedAndRemembered() throws Exception {
        client.trackInstall();
        // Waits until the client has stored the install-reported flag in the "gosu_sdk"
        // preferences, which marks the report as done.
        SdkScreens.await(() -> activity.getSharedPreferences("gosu_sdk", Context.MODE_PRIVATE)
                .getBoolean(SdkSettings.reportInstallKey, false));
        List<Map<String, String>> installs = VendorRoutes.reports("install");
        // Takes the newest install report, so reports left by earlier tests do not matter.
        Map<String, String> install = installs.get(installs.size() - 1);
        assertEquals("game-key", install.get("client_id"));
        assertEquals(GosuSDKUtils.getOrCreateDeviceId(activity), install.get("device_id"));
        assertEquals(activity.getPackageName(), install.get("package_name"));
    }

    @Test
    public void giftCodeOverSoapIsTheUsersOwn() throws Exception {
        logIn("gifted1");
        Answer first = new Answer();
        client.GetGiftCode(first);
        JSONObject code = first.await();
        assertEquals(1, code.getInt("code"));
        assertEquals(VendorRoutes.giftCodes.get("game-key/gifted1"), code.getString("giftcode"));

        // Pointing SdkSettings.lastUrl at "nobody1", a name with no stored gift code, makes the
        // next call answer code 0.
        SdkSettings.lastUrl = "nobody1";
        Answer unknown = new Answer();
        client.GetGiftCode(unknown);
        assertEquals(0, unknown.await().getInt("code"));
    }

    @Test
    public void twoCallsAtOnceEachGetTheirOwnAnswer() throws Exception {
        GatewayRoutes.Account active = GatewayRoutes.store.register("phoned1", "secret1", "phoned1@mail.example");
        // Only phoned1 gets an active phone; unphoned1 keeps none. The two answers must therefore
        // differ.
        active.phone = "0901234567";
        active.phoneActive = true;
        GatewayRoutes.store.register("unphoned1", "secret1", "unphoned1@mail.example");
        Answer first = new Answer();
        Answer second = new Answer();
        // Both calls are in flight before either answer is awaited. Each Answer must still get its
        // own user's data, not the other's.
        client.fetchByKey("phoned1", first);
        client.fetchByKey("unphoned1", second);
        assertEquals("0901234567", first.await().getString("PhoneNumber"));
        assertEquals("0", second.await().getString("SmsStatus"));
    }

    @Test
    public void updateUserInfoSetsEmailAndPinWithTheOtpSent() throws Exception {
        GatewayRoutes.Account account = logIn("updater1");
        GatewayRoutes.store.otps.put("updater1", "123456"); // the OTP that the gateway sent
        Answer wrongOtp = new Answer();
        // The OTP 654321 does not match the stored 123456, so the answer is code 0 and the email
        // stays unchanged.
        client.updateUserInfo("new1@mail.example", "654321", "2468", wrongOtp);
        assertEquals(0, wrongOtp.await().getInt("code"));
        assertEquals("updater1@mail.example", account.email);

        Answer answer = new Answer();
        client.updateUserInfo("new1@mail.example", "123456", "2468", answer);
        assertEquals(1, answer.await().getInt("code"));
        assertEquals("new1@mail.example", account.email);
        // The new PIN lands on the vendor server under the user name.
        assertEquals("2468", VendorRoutes.pins.get("updater1"));

        Answer noPin = new Answer();
        // An empty PIN is refused even with the right OTP, and the email stays at its previous
        // value.
        client.updateUserInfo("new2@mail.example", "123456", "", noPin);
        assertEquals(0, noPin.await().getInt("code"));
        assertEquals("new1@mail.example", account.email);
    }

    @Test
    public void appOpenFromAnotherPackageShowsTheCloneWarning() throws Exception {
        // The SDK is set up again as "cloned-game". Its published package differs from this
        // activity's package, which is what brings up the clone warning.
        GosuSdkCore.getInstance().setupSdk(activity, "cloned-game");
        VendorRoutes.publishedPackages.put("cloned-game", "com.genuine.game");
        SdkSettings.deviceModelLabel = "N/A";
        client.reportAppOpen("", "", "");
        SdkScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text depends on the device language, English or Vietnamese.
        assertEquals(GosuSDKUtils.isEnglishLanguage() ? SdkSettings.cloneWarningMessage : SdkSettings.cloneWarningMessageVi,
                shadowOf(warning).getMessage());
        assertTrue(warning.isShowing());
        // The label set to "N/A" beforehand must come through the app-open report unchanged.
        assertEquals("N/A", SdkSettings.deviceModelLabel);
    }
}
