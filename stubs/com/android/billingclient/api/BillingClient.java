/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which cannot be
 * had here. It connects at once; queries find no products and no purchases, and a purchase flow
 * ends unpaid with BILLING_UNAVAILABLE through the PurchasesUpdatedListener. Only a test's own
 * call to setTestPurchase(purchase) makes the products of that purchase queryable and has a flow
 * for one of them return it (OK); consuming it then answers OK. Listeners run on the main thread.
 * The stand-in gateway asks handedOut whether Google Play gave a purchase token.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener; the Play library's build throws for a missing purchases-updated
         * listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static Purchase testPurchase;
    // Bought and not yet consumed; history holds every purchase bought.
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the purchase that a flow for one of its products returns (null: none). */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
        owned.clear();
        history.clear();
    }

    /** Whether a purchase flow handed out this purchase token. */
    public static synchronized boolean handedOut(String purchaseToken) {
        for (Purchase purchase : history) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return true;
            }
        }
        return false;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once, with no Play service to bind; the Play library connects in the
        // background, where it can fail or disconnect later.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        Purchase purchase = testPurchase;
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (ready && purchase != null && purchase.getProducts().contains(product.getProductId())) {
                found.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> detailsListener.onProductDetailsResponse(result(code), found));
    }

    /**
     * The params, and so the product type, are ignored. Every owned purchase comes back, where the
     * Play library lists only those of the asked type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<>(owned);
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    /**
     * The params are ignored, and each record carries only a purchase token.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history) {
                list.add(new PurchaseHistoryRecord(purchase.getPurchaseToken()));
            }
        }
        post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), list));
    }

    /**
     * Opens no purchase screen. The outcome is decided at once from testPurchase, and only the
     * first product in the params is looked at.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase purchase = testPurchase;
        BillingResult flowResult;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            if (purchase != null && purchase.getProducts().contains(productId)) {
                flowResult = result(BillingResponseCode.OK);
                owned.add(purchase);
                history.add(purchase);
                bought = Collections.singletonList(purchase);
            } else {
                flowResult = result(BillingResponseCode.BILLING_UNAVAILABLE);
            }
        }
        List<Purchase> purchases = bought;
        if (listener != null) {
            post(() -> listener.onPurchasesUpdated(flowResult, purchases));
        }
        return flowResult;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult consumeResult = result(code);
        post(() -> consumeListener.onConsumeResponse(consumeResult, params.getPurchaseToken()));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
