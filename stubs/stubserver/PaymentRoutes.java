/*
 * Stand-in for the SDK gateway's payment endpoints (sdk-gateway.example): IAP init and verify, each
 * with its sandbox form. Both take the form "Data=" + Base64 of a JSON object, signed with MD5 as
 * GosuSdkCore signs it, and answer {"code":1,...} or a failure code. Init opens the order for an
 * account of GatewayRoutes.store and, when the account holds gold, offers its gold wallet in
 * "dataobject" (b balance, a amount, s 1 when the gold is enough, t and m texts, h the ticket of
 * the offer). Verify pays an order that init opened: with gold when Token is that ticket (the
 * gold is deducted), else after a Google Play purchase (Token a purchase token that the billing
 * stand-in handed out). Part of StubServer.
 */
package stubserver;

import com.android.billingclient.api.BillingClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentRoutes {
    /** The key that the game signs with (SdkSettings.currentUrl in the client). */
    public static String secretKey = "";

    /** An order that init opened: its account, its amount, its extra info and its gold offer ticket. */
    public static final class Order {
        public final GatewayRoutes.Account account;
        public final long amount;
        public final String extraInfo;
        public final String ticket = UUID.randomUUID().toString().replace("-", "");
        public boolean paid;

        Order(GatewayRoutes.Account account, long amount, String extraInfo) {
            this.account = account;
            this.amount = amount;
            this.extraInfo = extraInfo;
        }
    }

    /** Orders by client id + "/" + order id. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();

    private PaymentRoutes() {
    }

    static void register() {
        StubServer.route(GatewayRoutes.HOST, "/API_INAP_INIT", PaymentRoutes::init);
        StubServer.route(GatewayRoutes.HOST, "/API_INAP_INIT_SANDBOX", PaymentRoutes::init);
        StubServer.route(GatewayRoutes.HOST, "/API_VERIFY_GAPP", PaymentRoutes::verify);
        StubServer.route(GatewayRoutes.HOST, "/API_VERIFY_GAPP_SANBOX", PaymentRoutes::verify);
    }

    static StubServer.Response init(StubServer.Request request) throws Exception {
        JSONObject data = data(request);
        if (data == null) {
            return StubServer.reply(0, "Data invalid");
        }
        String clientId = data.optString("ClientID");
        String orderId = data.optString("OrderID");
        String amountText = data.optString("Amount");
        if (!StubServer.md5(clientId + data.optString("ServiceID") + orderId + amountText + data.optString("PaymentMethod") + secretKey)
                .equals(data.optString("Signature"))) {
            return StubServer.reply(-2, "Signature invalid");
        }
        GatewayRoutes.Account account = GatewayRoutes.store.accounts.get(data.optString("UserName"));
        if (account == null) {
            return StubServer.reply(-3, "UserName not found");
        }
        long amount;
        try {
            amount = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        Order old = orders.get(clientId + "/" + orderId);
        if (orderId.isEmpty() || amount <= 0 || old != null && old.paid) {
            return StubServer.reply(-4, "Order invalid or already paid");
        }
        Order order = new Order(account, amount, URLDecoder.decode(data.optString("ExtraInfo"), StandardCharsets.UTF_8));
        orders.put(clientId + "/" + orderId, order);
        JSONObject answer = StubServer.answer(1, "Order " + orderId + " created");
        if (account.gold > 0) {
            long price = amount / 100;
            boolean enough = account.gold >= price;
            JSONObject offer = new JSONObject();
            offer.put("b", String.valueOf(account.gold));
            offer.put("a", String.valueOf(amount));
            offer.put("s", enough ? "1" : "0");
            offer.put("h", order.ticket);
            offer.put("t", enough ? "Pay " + price + " G from your wallet" : "Not enough gold");
            offer.put("m", "Your wallet holds " + account.gold + " G, the order costs " + price + " G.");
            answer.put("dataobject", offer.toString());
        }
        return StubServer.Response.json(answer);
    }

    static StubServer.Response verify(StubServer.Request request) throws Exception {
        JSONObject data = data(request);
        if (data == null) {
            return StubServer.reply(0, "Data invalid");
        }
        String clientId = data.optString("ClientID");
        String orderId = data.optString("OrderID");
        String token = data.optString("Token");
        String transactionId = data.optString("TransactionID");
        if (!StubServer.md5(clientId + data.optString("ServiceID") + orderId + secretKey + data.optString("GGServiceEmail") + transactionId)
                .equals(data.optString("Signature"))) {
            return StubServer.reply(-2, "Signature invalid");
        }
        Order order = orders.get(clientId + "/" + orderId);
        if (order == null || order.paid) {
            return StubServer.reply(-4, "Order not found or already paid");
        }
        synchronized (order.account) {
            if (token.equals(order.ticket)) {
                long price = order.amount / 100;
                if (!transactionId.equals(order.extraInfo)) {
                    return StubServer.reply(-5, "Transaction invalid");
                }
                if (order.account.gold < price) {
                    return StubServer.reply(-6, "Not enough gold");
                }
                order.account.gold -= price;
            } else if (transactionId.isEmpty() || !BillingClient.handedOut(token)) {
                return StubServer.reply(-5, "Transaction invalid");
            }
            order.paid = true;
        }
        return StubServer.reply(1, "Order " + orderId + " paid");
    }

    /** The JSON object in the form's Data (Base64), read from the raw body: Base64 is not URL-encoded. */
    private static JSONObject data(StubServer.Request request) {
        for (String pair : request.body.split("&")) {
            if (pair.startsWith("Data=")) {
                try {
                    return new JSONObject(new String(Base64.getMimeDecoder().decode(pair.substring(5)), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException | JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
