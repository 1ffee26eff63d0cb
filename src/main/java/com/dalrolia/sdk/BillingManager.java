/*
 * Wraps Google Play Billing for one-time in-app products behind a process-wide singleton and
 * reports every outcome to a single PurchaseListener. startConnection must run first: it stores
 * the Activity, builds the BillingClient with this object as its purchase listener, and on a
 * successful setup consumes any purchases still owned before calling onSetupFinished. purchaseItem
 * looks up the product's details on a background thread and launches the purchase flow. Play then
 * calls onPurchasesUpdated, which passes each purchase to handlePurchase or maps the response code
 * to a status, code and localized message. handlePurchase reports a completed purchase and then
 * consumes it so the product can be bought again.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The singleton keeps the last Activity passed to startConnection in context for its whole
     * lifetime, so SuppressLint silences the static-field leak warning.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BillingManager instance;
    /**
     * Null until startConnection runs. The other methods use it without a null check, so
     * startConnection must come first.
     */
    BillingClient billingClient;
    /**
     * Set from the Activity in startConnection. purchaseItem casts it back to Activity to launch
     * the billing flow.
     */
    Context context;
    /**
     * No-op default, so callbacks that fire before startConnection supplies a listener, or when it
     * passes null, are dropped instead of throwing.
     */
    private PurchaseListener listener = new PurchaseListener() {
        public void onPurchaseSuccess(String purchaseData, String purchaseToken) {
        }

        public void onPurchaseFailed(Integer code, String message,String details) {
        }
        public void onPurchaseError(Integer code, String message,String details) {
        }

        public void onServiceDisconnected() {

        }
        public void onSetupFinished() {

        }
    };
    /**
     * Double-checked locking: the volatile field makes the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }
    private BillingManager(){}

    /**
     * onPurchaseFailed covers failures before the purchase flow opens (empty id, product lookup
     * errors). onPurchaseError covers results from Play's purchase update and purchases that are
     * not in PURCHASED state.
     */
    public interface PurchaseListener {
        void onPurchaseSuccess(String purchaseData, String purchaseToken);
        void onPurchaseFailed(Integer code, String message ,String details);
        void onPurchaseError(Integer code, String message ,String details);
        void onServiceDisconnected();
        void onSetupFinished();
    }
    /**
     * Consumes a purchase so the product can be bought again. The result is only logged and the
     * listener is not told. Null input is ignored, and any exception from building the params or
     * calling consumeAsync is dropped.
     */
    public void consumePurchase(Purchase purchase){
        if(purchase == null) return;
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK ) {
                        Log.d("IAP-INIT", "renew item success!");
                    } else {
                        Log.d("IAP-INIT", "renew item fail!");
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, consumeListener);

        }
        catch (Exception e){
        }
    }
    /**
     * Every path except OK with a non-null list ends in a single onPurchaseError call.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Placeholders only: every branch of the switch that reaches the final callback assigns
        // status and code.
        String message = "";
        String code="";
        int status = 101;
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                // With a list, each purchase goes to handlePurchase and the method returns without
                // the error callback. OK with a null list falls through and reports status 0
                // through onPurchaseError.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                    return;
                }
                status = 0;
                code = "0";
                break;
            case BillingResponseCode.USER_CANCELED:
                status = 1;
                code = "1";
                // Every message is chosen by GosuSDKUtils.isEnglish(): English text when true,
                // Vietnamese otherwise.
                message = (GosuSDKUtils.isEnglish()
                        ? "You have cancelled the transaction."
                        : "Bạn đã huỷ giao dịch.");
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                status = -1;
                code = "-1";
                message = GosuSDKUtils.isEnglish()
                        ? "Error, SERVICE DISCONNECTED on your device. (error_code -1)."
                        : "Lỗi SERVICE DISCONNECTED, không kết nối đến dịch vụ trên Google Play. (error_code -1).";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                status = -2;
                code = "-2";
                message = GosuSDKUtils.isEnglish()
                        ? "Error, FEATURE_NOT_SUPPORTED on your device. (error_code -2)."
                        : "Lỗi FEATURE_NOT_SUPPORTED, tính năng không được hỗ trợ. (error_code -2).";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                status = 8;
                code = "8";
                message = GosuSDKUtils.isEnglish()
                        ? "Error, ITEM_NOT_OWNED on your product. (error_code 8)."
                        : "Lỗi ITEM_NOT_OWNED, item không thuộc quyền sở hữu của bạn. (error_code 8).";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                status = 2;
                code = "2";
                message = GosuSDKUtils.isEnglish()
                        ? "Error, SERVICE UNAVAILABLE on your device. (error_code 2)."
                        : "Lỗi, không tìm thấy dịch vụ trên Google Play. (error_code 2).";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                status = 3;
                code = "3";
                message = GosuSDKUtils.isEnglish()
                        ? "Error, BILLING_UNAVAILABLE on your device. (error_code 3)."
                        : "Lỗi BILLING_UNAVAILABLE, yêu cầu không được hỗ trợ. (error_code 3).";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                status = 4;
                code = "4";
                message = (GosuSDKUtils.isEnglish()
                        ? "Error, ITEM_UNAVAILABLE on your product. (error_code 4)."
                        : "Lỗi ITEM_UNAVAILABLE, không tìm thấy item trên Google Play. (error_code 4).");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                status = 5;
                code = "5";
                message = (GosuSDKUtils.isEnglish()
                        ? "Error, DEVELOPER_ERROR. (error_code 5)."
                        : "Lỗi DEVELOPER_ERROR, tham số không được hỗ trợ. (error_code 5).");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                status = 7;
                code = "7";
                // Any purchases Play passes with ITEM_ALREADY_OWNED are consumed so the product
                // can be bought again, but the call is still reported as status 7.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        consumePurchase(purchase);
                    }
                }
                message = GosuSDKUtils.isEnglish()
                        ? "Error, ITEM_ALREADY_OWNED on your product. (error_code 7)."
                        : "Lỗi ITEM_ALREADY_OWNED, item đã được mua. (error_code 7).";
                break;
            default:
                // Any code not listed above, including future ones, reports -6 with a product-id
                // message.
                status = -6;
                code = "-6";
                message = (GosuSDKUtils.isEnglish()
                        ? "Error, ProductID invalid on Google Play. (error_code -6)."
                        : "Lỗi, không tìm thấy ProductID trên Google Play. (error_code -6).");
                break;
        }

        // Return the purchase status
        listener.onPurchaseError(status, code, message);
    }
    public void startConnection(Activity activity,PurchaseListener mListener) {
        // A non-null listener replaces the current one even when the client is already connected.
        if(mListener != null){
            listener = mListener;
        }
        // When the client is already ready, setup is reported at once and no new client is built,
        // so context keeps the earlier Activity.
        if(billingClient != null && billingClient.isReady()){
            listener.onSetupFinished();
            return;
        }
        context = activity;
        // A new client is built whenever the current one is null or not ready. This object
        // receives all purchase updates from it.
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup triggers restorePurchases. onSetupFinished fires whatever the
                // result, and before the asynchronous purchase query returns.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    restorePurchases();
                }
                listener.onSetupFinished();
            }
            @Override
            public void onBillingServiceDisconnected() {
                listener.onServiceDisconnected();
            }
        });
    }
    /**
     * Called for each purchase in an OK purchase update.
     */
    public void handlePurchase(@NonNull Purchase purchase) {

        // Pending or other non-purchased states go to onPurchaseError with the numeric state as
        // code and "BILLINGHANDLE:2" (pending) or "BILLINGHANDLE:ANY" as message. Such a purchase
        // is neither consumed nor reported as a success.
        if(purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {

            String msg = "BILLINGHANDLE:ANY";
            if(purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                msg = "BILLINGHANDLE:2";
            }
            listener.onPurchaseError(purchase.getPurchaseState(), msg,msg+"::"+purchase.getPurchaseState());
            return;
        }
        // Success is reported with the order id and token before consumption, so the listener
        // hears of it even if the consume below fails.
        listener.onPurchaseSuccess(purchase.getOrderId(), purchase.getPurchaseToken());
        // Consumption runs on a new single-thread executor. The consume result is read but not
        // acted on, and failures only reach the log.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                billingResult.getResponseCode();
                            }
                        }
                    };
                    billingClient.consumeAsync(consumeParams, consumeListener);

                } catch (Exception e) {
                    Log.d("IAP ERROR",e.getMessage());

                }
            }
        });

    }
    public void purchaseItem(String productId) {
        // A null or empty id fails at once with code -1, without touching the billing client.
        if(productId == null || productId.isEmpty()) {
            String text = GosuSDKUtils.isEnglish() ? "Can not load item." : "Không tìm thấy mã sản phẩm, vui lòng kiểm tra lại.";
            listener.onPurchaseFailed(-1, "APPIAPPURCHASE:-1",text);
            return;
        }
        // The product lookup is started from a new single-thread executor. Its response arrives in
        // the listener below.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // Type "inapp" limits the lookup to one-time products, so an id of another type
                // finds no match.
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType( "inapp").build());

                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                billingClient.queryProductDetailsAsync(queryParams,new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            ProductDetails productDetails = null;
                            try {
                                for (ProductDetails sku : productDetailsList) {
                                    // Matching ignores case. With no match, the exception below is
                                    // caught and reported through onPurchaseFailed with the OK
                                    // response code (0), and the exception text as both message
                                    // and details.
                                    if (sku.getProductId().equalsIgnoreCase(productId)){
                                        productDetails = sku;
                                        break;
                                    }
                                }
                                if(productDetails == null){
                                    throw new Exception(String.format("ProductId %s does not exists in GoogleStore", productId));
                                }
                                ImmutableList productDetailsParamsList = ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                // context must still be the Activity from startConnection. The
                                // flow's outcome arrives later through onPurchasesUpdated, not
                                // here.
                                billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                            } catch (Exception e) {
                                listener.onPurchaseFailed(billingResult.getResponseCode(), e.getMessage() ,e.getMessage());
                            }


                        }
                        else if (billingResult.getResponseCode() == 6) {
                            // Response code 6 gets a product-not-found text. Each failure branch
                            // passes the code, "BILLINGPURCHASE:" plus the code, and the localized
                            // text.
                            String message = GosuSDKUtils.isEnglish()
                                ? "Error, ProductID invalid on Google Play."
                                : "Lỗi, không tìm thấy sản phẩm trên Google Play.";
                            listener.onPurchaseFailed(billingResult.getResponseCode(), "BILLINGPURCHASE:"+billingResult.getResponseCode(),message);
                        }
                        else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                            String message = GosuSDKUtils.isEnglish()
                                ? "Error, DEVELOPER_ERROR."
                                : "Lỗi DEVELOPER_ERROR, tham số không được hỗ trợ.";
                            listener.onPurchaseFailed(billingResult.getResponseCode(), "BILLINGPURCHASE:"+billingResult.getResponseCode(),message);
                        }
                        else {
                            // Any other non-OK code gets a generic could-not-start-payment
                            // message.
                            String message = GosuSDKUtils.isEnglish()
                                ? "Unable to initiate payment on Google Play"
                                : "Không thể khởi tạo thanh toán trên Google Play";
                            listener.onPurchaseFailed(billingResult.getResponseCode(), "BILLINGPURCHASE:"+billingResult.getResponseCode(),message);
                        }
                    }
                });
            }


        });
    }
    /**
     * Queries owned in-app purchases and consumes each one without telling the listener, so a
     * purchase left unconsumed, for instance if the consume after onPurchaseSuccess did not
     * finish, is cleared on the next successful connection. Non-OK results cause no action.
     */
    public void restorePurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
            new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(@NonNull  BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if(billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    for(Purchase purchase:purchases){
                        consumePurchase(purchase);
                    }
                }
                else if(billingResult.getResponseCode() != 6) {
                    billingResult.getResponseCode();
                }
                }
            });
        }

}
