/*
 * Tests payment through GosuSdkCore.startPayment, the gold PaymentDialog, the Google Play billing
 * path and the Unity bridge against StubServer. setUp starts the stub, clears the test purchase
 * the billing client returns, builds an SdkActivity and sets the SDK up for "game-pay". Answers
 * arrive off the test thread, so tests await the code recorded by Result before they check it.
 * Orders are looked up in PaymentRoutes.orders under "game-pay/" plus the order id.
 */
package com.dalrolia.sdk;

import static com.dalrolia.sdk.SdkScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrolia.sdk.unity.SdkActivity;
import com.dalrolia.sdk.unity.UnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GatewayRoutes;
import stubserver.PaymentRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity activity;
    private GosuSdkCore sdk;

    /** What the payment listener was told. */
    static class Result implements GosuSdkCore.PaymentListener {
        String message;
        Integer code;

        @Override
        public void onError(String message, int statusCode, String nextAction) {
            this.message = message;
            code = statusCode;
        }

        @Override
        public void onSuccess(String message) {
            this.message = message;
            code = 1;
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        // With no test purchase, Google Play reports the payment unpaid, which ends in -1003.
        BillingClient.setTestPurchase(null);
        activity = Robolectric.setupActivity(SdkActivity.class);
        sdk = GosuSdkCore.getInstance();
        sdk.setupSdk(activity, "game-pay");
    }

    /** A logged-in player, as the login screens leave the session after the profile loads. */
    private GatewayRoutes.Account login(String user, long gold) {
        // Gold is set on the store account directly, and session then makes it the logged-in
        // player.
        GatewayRoutes.Account account = GatewayRoutes.store.register(user, "secret1", user + "@example.com");
        account.gold = gold;
        SdkScreens.session(activity, account);
        return account;
    }

    private Result pay(String user, String sku, String orderId) {
        Result result = new Result();
        // Server, amount, role and other arguments are fixed; only the user, SKU and order id
        // vary.
        sdk.startPayment(activity, user, sku, "s1", orderId, "100 gems", "20000", "Hero", "role-7", result);
        return result;
    }

    private PaymentDialog awaitGoldOffer() {
        // Polls until the latest dialog is the gold offer.
        await(() -> ShadowDialog.getLatestDialog() instanceof PaymentDialog);
        return (PaymentDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void invalidInputIsRefusedWithItsAlert() {
        login("payer1", 0);
        Result result = pay("payer1", "", "order-1");
        assertEquals("Value's SKU (productID) invalid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The user does not match the logged-in session.
        result = pay("someone-else", "gems_100", "order-1");
        assertEquals("Value's UserName invalid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Invalid input is reported only by an alert: the listener is never told and no order is
        // created.
        assertNull(result.code);
        assertFalse(PaymentRoutes.orders.containsKey("game-pay/order-1"));
    }

    @Test
    public void goldPaymentThroughPaymentDialogIsVerified() throws Exception {
        GatewayRoutes.Account account = login("payer2", 500);
        Result result = pay("payer2", "gems_100", "order-2");
        PaymentDialog dialog = awaitGoldOffer();
        // rlPayG pays with gold; the account goes from 500 to 300, so the stub charges 200 for
        // this SKU.
        dialog.findViewById(R.id.rlPayG).performClick();
        await(() -> result.code != null);
        assertEquals("Congratulation, You have paid success.", result.message);
        assertEquals(300, account.gold);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifyAnswerNotOneIsReportedWithItsCode() throws Exception {
        GatewayRoutes.Account account = login("payer3", 500);
        Result result = pay("payer3", "gems_100", "order-3");
        Dialog dialog = awaitGoldOffer();
        // Gold falls below the price after the offer, so verification answers -6 and no gold is
        // taken.
        account.gold = 50; // spent elsewhere after the offer
        dialog.findViewById(R.id.rlPayG).performClick();
        await(() -> result.code != null);
        assertEquals(-6, (int) result.code);
        // The message ends with the code in parentheses.
        assertTrue(result.message, result.message.endsWith("(-6)"));
        assertEquals(50, account.gold);
    }

    @Test
    public void googlePlayUnpaidEndsInItsErrorCodeAndAMadeUpTokenIsRefused() throws Exception {
        login("payer4", 0);
        Result result = pay("payer4", "gems_100", "order-4");
        await(() -> result.code != null);
        assertEquals(-1003, (int) result.code);
        // a purchase token that Google Play never handed out is refused
        result.code = null;
        // The result reaches the listener of the last payment.
        sdk.verifyTransaction("made-up-token", "GPA.4");
        await(() -> result.code != null);
        assertEquals(-5, (int) result.code);
        // The order is still unpaid after the made-up token is refused.
        assertFalse(PaymentRoutes.orders.get("game-pay/order-4").paid);
    }

    @Test
    public void googlePlayTestPurchaseIsVerified() throws Exception {
        // A purchased state with a purchase token that the billing client returns for the next
        // purchase.
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.5\",\"productId\":\"gems_100\","
                + "\"purchaseToken\":\"token-5\",\"purchaseState\":0}", "sig"));
        login("payer5", 0);
        Result result = pay("payer5", "gems_100", "order-5");
        await(() -> result.code != null);
        assertEquals("Congratulation, You have paid success on Google Play.", result.message);
        assertTrue(PaymentRoutes.orders.get("game-pay/order-5").paid);
    }

    @Test
    public void itemNotOwnedIsReportedAsEight() {
        Integer[] code = new Integer[1];
        // Only onPurchaseError records anything; the other callbacks are left empty.
        BillingManager.getInstance().startConnection(activity, new BillingManager.PurchaseListener() {
            public void onPurchaseSuccess(String purchaseData, String purchaseToken) {
            }

            public void onPurchaseFailed(Integer c, String message, String details) {
            }

            public void onPurchaseError(Integer c, String message, String details) {
                code[0] = c;
            }

            public void onServiceDisconnected() {
            }

            public void onSetupFinished() {
            }
        });
        // ITEM_NOT_OWNED with a null purchase list reaches the error callback as 8.
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED).build(), null);
        assertEquals(8, (int) code[0]);
    }

    @Test
    public void unityStartPurchaseRepliesPaymentIap() throws Exception {
        login("payer7", 0);
        UnityBridge.initialize("Game", "OnSdk", "game-pay");
        // Cleared so that the first message afterwards is the purchase reply; index 2 of each
        // entry is the message text.
        UnityPlayer.messages.clear();
        UnityBridge.startPurchase("payer7", "gems_100", "s1", "order-7", "100 gems", "20000", "Hero", "role-7");
        await(() -> !UnityPlayer.messages.isEmpty());
        String reply = UnityPlayer.messages.get(0)[2];
        assertTrue(reply, reply.startsWith("PaymentIAP;"));
        // The JSON after the "PaymentIAP;" prefix carries the failure status and the same -1003 as
        // the unpaid Google Play path.
        JSONObject json = new JSONObject(reply.substring("PaymentIAP;".length()));
        assertEquals(UnityBridge.STATUS_FAILURE, json.getInt("status"));
        assertEquals(-1003, json.getInt("errorcode"));
    }
}
