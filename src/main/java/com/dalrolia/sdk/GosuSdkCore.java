/*
 * Central singleton of the SDK: it holds the host Activity and wires login, payments, ads,
 * sharing, analytics and the floating button around it. setupSdk (or initialize) must run first,
 * because most public methods call checkInitialized and throw until setup has set the flag. Login
 * runs showLogin → server init check → initForApp, which opens the login dialog. Payments run
 * startPayment → submitPayment → startPaymentRequest → server init, then one of three routes: a
 * purchase dialog, Google Play billing or an external app. The billing and external routes end in
 * verification or a broadcast. Every payment outcome goes through the single paymentListener
 * field, which also clears the static paymentInProgress flag and the loading dialog, so only one
 * payment runs at a time.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrolia.gstracking.AnalyticsManager;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.asyntasks.RequestTask;
import com.dalrolia.sdk.object.AppAd;
import com.dalrolia.sdk.object.IAPInfo;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance; its fields are shared by every flow, so the activity, listeners and
 * IAP state belong to whichever call last set them.
 */
public class GosuSdkCore {
    //GosuSdkCore instance
    public static GosuSdkCore instance;

    //Debug login and payment
    public static String logTag = "SDK_TAG";
    /**
     * Host activity set by setupSdk; dialogs, intents, the receiver and billing flows all use it,
     * so it must be set before any other call.
     */
    public Activity activity;
    /**
     * Context for ad loading, set only by initAds and setupAds and handed to VideoAdDialog when an
     * interstitial loads.
     */
    private Context context;
    /**
     * Helper instance
     */
    private GosuApiClient sdkHelper;
    /**
     * Key given to setupSdk; showLogin sends it with the init check through
     * GosuSDKUtils.getInitParams.
     */
    private String sdkKey;
    /**
     * progress dialog instance
     */
    private ProgressDialog loadingDialog;
    //Some flag
    public static boolean overlayDenied = false;
    /**
     * Set once at the end of setupSdk and never cleared; checkInitialized reads it.
     */
    static boolean initialized = false;

    static {
        // Runs when the class is first used; if the native library cannot be loaded, the class
        // fails to initialize and every later access to it fails too.
        System.loadLibrary("gsnative-lib");
    }

    //Lock Object
    private static final Object lock = new Object();

    /**
     * Created in setupSdk for the current activity; the share methods skip showing when it is
     * null.
     */
    private ShareDialog shareDialog;
    /**
     * Static guard so that only one payment runs. startPayment sets it. The paymentListener
     * wrapper, the purchase dialog branch and the early exits in startIapActivity clear it.
     */
    private static Boolean paymentInProgress = false;

    //For facebook's Callback
    private CallbackManager callbackManager;
    /**
     * Sent with the ads device registration; initAdvertising fills it before calling loadAds(0).
     */
    private static String advertisingId = "";
    /**
     * Sdk Account Login Call Back
     */
    LoginDialog.LoginCallback loginCallback;
    //Show Purchase Panel Instance
    private PaymentDialog purchaseDialog;
    //Payment mode, set to 1 before Google Play billing
    protected int paymentMode = 1;
    /**
     * Created in setupSdk; the tracking methods call it directly.
     */
    private static FirebaseAnalytics analytics;

    //floating button
    RelativeLayout floatingLayout;
    /**
     * Its selected state decides whether styleFloatingButton draws it collapsed or expanded, and
     * its own click listener flips that state.
     */
    ImageView floatingButton;

    //login dialog instance
    protected LoginDialog2 loginDialog;

    //account dialog callback
    LoginDialog.LoginCallback dialogCallback = new LoginDialog.LoginCallback() {
        // Clears loginInProgress before forwarding, so the game may call showLogin again from
        // inside its own callback without being rejected.
        @Override
        public void onError() {
            loginInProgress = false;
            if (loginCallback != null)
                loginCallback.onError();
        }

        @Override
        public void onLoginSuccess(String accId, String userID, String userName) {
            // Same order as onError: the guard is released first, then the game's callback gets
            // the account id, user id and user name.
            loginInProgress = false;
            if (loginCallback != null)
                loginCallback.onLoginSuccess(accId, userID, userName);
        }
    };

    /**
     * True from showLogin until dialogCallback fires. While it is set, another showLogin call gets
     * an immediate onError on its own callback, and the stored loginCallback stays unchanged.
     */
    boolean loginInProgress = false;

    /**
     * Lazily creates the singleton, checking twice around a lock on the class; later calls return
     * the same object, whose fields persist across activities until something overwrites them.
     */
    public static GosuSdkCore getInstance() {
        if (instance == null) {
            synchronized (GosuSdkCore.class) {
                if (instance == null) {
                    instance = new GosuSdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the list from the latest product details response, or null before any query has
     * answered.
     */
    public List<ProductDetails> getProductDetails() {
        return productDetailsList;
    }


    //For GooglePlayItem
    private BillingClient billingClient;

    /**
     * Each queryProductDetails response replaces the whole list; findProductDetails searches it.
     */
    private List<ProductDetails> productDetailsList = null;

    /**
     * Receives results of billing flows launched on billingClient. OK with a purchase list sends
     * each purchase to handlePurchase. Every other response becomes paymentListener.onFailed with
     * the SDK's own code, e.g. USER_CANCELED → 1, BILLING_UNAVAILABLE → 3, FEATURE_NOT_SUPPORTED →
     * -2. OK with a null list matches no branch and also ends in -6.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                      @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                String msg = GosuSDKUtils.isEnglish() ? "You have cancelled the transaction." : "Bạn đã huỷ giao dịch.";
                // Every branch checks paymentListener for null, because it stays null until the
                // first startPayment call builds it.
                if (paymentListener != null)
                    paymentListener.onFailed(1, msg, "");
                // Handle an error caused by a user cancelling the purchase flow.
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, SERVICE UNAVAILABLE on your device. (error_code 2)." : "Lỗi, không tìm thấy dịch vụ trên Google Play. (error_code 2).";
                if (paymentListener != null)
                    paymentListener.onFailed(2, msg, "");
            } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, BILLING_UNAVAILABLE on your device. (error_code 3)." : "Lỗi BILLING_UNAVAILABLE, yêu cầu không được hỗ trợ. (error_code 3).";
                if (paymentListener != null)
                    paymentListener.onFailed(3, msg, "");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, ITEM_UNAVAILABLE on your product. (error_code 4)." : "Lỗi ITEM_UNAVAILABLE, không tìm thấy item trên Google Play. (error_code 4).";
                if (paymentListener != null)
                    paymentListener.onFailed(4, msg, "");
            } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, DEVELOPER_ERROR. (error_code 5)." : "Lỗi DEVELOPER_ERROR, tham số không được hỗ trợ. (error_code 5).";
                if (paymentListener != null)
                    paymentListener.onFailed(5, msg, "");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, ITEM_ALREADY_OWNED on your product. (error_code 7)." : "Lỗi ITEM_ALREADY_OWNED, item đã được mua. (error_code 7).";
                // Consumes all owned in-app purchases so the same product can be bought on the
                // next attempt; the consume runs asynchronously, while the failure is reported
                // straight away.
                consumeOwnedPurchases();
                if (paymentListener != null)
                    paymentListener.onFailed(7, msg, "");

            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, ITEM_NOT_OWNED on your product. (error_code 8)." : "Lỗi ITEM_NOT_OWNED, item không thuộc quyền sở hữu của bạn. (error_code 8).";
                if (paymentListener != null)
                    paymentListener.onFailed(8, msg, "");

            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, SERVICE DISCONNECTED on your device. (error_code -1)." : "Lỗi SERVICE DISCONNECTED, không kết nối đến dịch vụ trên Google Play. (error_code -1).";
                if (paymentListener != null)
                    paymentListener.onFailed(-1, msg, "");

            } else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                String msg = GosuSDKUtils.isEnglish() ? "Error, FEATURE_NOT_SUPPORTED on your device. (error_code -2)." : "Lỗi FEATURE_NOT_SUPPORTED, tính năng không được hỗ trợ. (error_code -2).";
                if (paymentListener != null)
                    paymentListener.onFailed(-2, msg, "");

            } else {
                // Handle any other error codes.
                String msg = GosuSDKUtils.isEnglish() ? "Error, ProductID invalid on Google Play. (error_code -6)." : "Lỗi, không tìm thấy ProductID trên Google Play. (error_code -6).";
                if (paymentListener != null)
                    paymentListener.onFailed(-6, msg, "");
            }
        }
    };
    /**
     * Shared by every consume call in this class; it only logs the result, so a consume outcome
     * never reaches the game.
     */
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                Log.d("IAP_Tag", "renew item success!");
            } else {
                Log.d("IAP_Tag", "renew item fail!");
            }
        }
    };
    /**
     * Token of the last purchase seen by handlePurchase; startPayment resets it, and
     * verifyTransaction passes it as nextAction when it fails.
     */
    private String purchaseToken = "";

    //IAP Info
    protected IAPInfo iapInfo = null;
    /**
     * Null until the first startPayment call; after that it holds the wrapper built there, which
     * forwards to the game's PaymentListener and then clears the progress flag and the loading
     * dialog.
     */
    private IAPInfo.PaymentCallback paymentListener = null;
    private static final String iapTag = "IAP_Tag";

    /**
     * Posts the delete-account request and maps the JSON reply. Code 1 clears the saved access
     * token and passes the server message to onSuccess. Any other code gives onError with the code
     * prefixed, e.g. code 0 with message "x" gives "0 x". Replies that fail to parse and transport
     * errors give a fixed error text.
     */
    private void callDeleteAsyncTask(final DeleteAccountListener listener) {

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 1) {
                        GosuSDKUtils.saveAccessToken(activity, "");
                        String msg = json.getString("message");
                        listener.onSuccess(msg);
                    } else {
                        String msg = code + " " + json.getString("message");
                        listener.onError(msg);
                    }
                } catch (JSONException e) {
                    listener.onError("Error call delete account!");
                }
            }

            @Override
            public void onError(int method, String serverResult) {
                listener.onError("Error call delete account!");
            }
        };
        String url = APIGateway.deleteAccountUrl;
        // loginStatus 1 selects the sandbox endpoint; payment init and verification use the same
        // switch.
        if (SdkSettings.loginStatus == 1) {
            //Test
            url = APIGateway.deleteAccountSandboxUrl;
        }
        HttpRequestTask req = new HttpRequestTask(callback);
        req.queuePost(0, url, GosuSDKUtils.getDeleteAccountParams(activity));
    }

    //BroadcastReceiver for receiving finished action.
    BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Result broadcast for the external purchase route: type "fail" maps to onFailed 2411,
            // "success" to onSuccess with the message, and any other type to onFailed 2412.
            String message = intent.getStringExtra("message");
            String type = intent.getStringExtra("type");
            if (type.equals("fail"))
                paymentListener.onFailed(2411, message, "");
            else if (type.equals("success"))
                paymentListener.onSuccess(message);
            else
                paymentListener.onFailed(2412, "ERROR!!!!", "");
        }
    };

    /**
     * Hands the payment to the app named by SdkSettings.nextAppId when it is installed. The SKU is
     * first mapped with GosuSDKUtils.mapSku, and an empty mapping fails with -2002. The order
     * fields, the mapped SKU and the host package name travel as intent extras, and the result
     * comes back through completionReceiver.
     */
    @SuppressLint("WrongConstant")
    private void startIapActivity() {
        //Check next app is support or not.
        if (GosuSDKUtils.isAppInstalled(activity, SdkSettings.nextAppId)) {
            //Filter sku with sdk and origins
            String skuAvaiable = GosuSDKUtils.mapSku(iapInfo.getSku());
            if (TextUtils.isEmpty(skuAvaiable)) {
                paymentListener.onFailed(-2002, "Sku Kame not map with sdk origin", "");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    paymentInProgress = false;
                    loadingDialog.dismiss();
                }
                return;
            }
            // The action comes from SdkSettings.previousScreen; the extra names form the contract
            // with the activity that receives this intent, so renaming any of them changes what it
            // gets.
            Intent intent = new Intent(SdkSettings.previousScreen).putExtra("mOrderId", iapInfo.getOrderId())
                    .putExtra("mOrderInfor", iapInfo.getOrderInfo()).putExtra("mServer", iapInfo.getServer())
                    .putExtra("mAmount", iapInfo.getAmount()).putExtra("mIapSku", skuAvaiable)
                    .putExtra("mCharacter", iapInfo.getCharacter()).putExtra("mExtraInfo", iapInfo.getExtraInfo())
                    .putExtra("mUserName", SdkSettings.lastUrl).putExtra("packageName", activity.getApplication().getPackageName());
            activity.startActivity(intent);
        } else {
            // When the app is not installed, only the loading dialog and the progress flag are
            // cleared here; paymentListener is not called on this path.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                paymentInProgress = false;
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Listens for the action "<package>.completed", which carries results back to
     * completionReceiver; it has to be registered on the activity before that broadcast arrives.
     */
    private void registerPurchaseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getApplication().getPackageName() + ".completed");
        activity.registerReceiver(completionReceiver, filter);
    }

    /**
     * Draws the button for its selection state. Unselected is a 44×44 dp logo at 60% opacity;
     * selected is a 140×60 dp full logo, fully opaque. New layout params replace the old ones each
     * time.
     */
    private void styleFloatingButton(ImageView img, Context c) {

        if (!img.isSelected()) {
            int width = (int) UiUtils.dpToPx(44, c);
            int height = (int) UiUtils.dpToPx(44, c);
            RelativeLayout.LayoutParams imageParams =
                    new RelativeLayout.LayoutParams(width, height);
            img.setLayoutParams(imageParams);
            Bitmap bmp = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.logo18);
            img.setImageBitmap(bmp);
            img.setAlpha(0.6f);
        } else {
            int width = (int) UiUtils.dpToPx(140, c);
            int height = (int) UiUtils.dpToPx(60, c);
            RelativeLayout.LayoutParams imageParams =
                    new RelativeLayout.LayoutParams(width, height);
            img.setLayoutParams(imageParams);
            Bitmap bmp = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.logo18_full);
            img.setImageBitmap(bmp);
            img.setAlpha(1f);
        }
    }

    /**
     * Starts FloatingView as a service; any exception from startService is swallowed, so the
     * button just does not appear.
     */
    private void startFloatingService() {
        try {
            Intent intent = new Intent(activity, FloatingView.class);
            activity.startService(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Guard used by the public entry points; it throws IllegalStateException until setupSdk has
     * completed once.
     */
    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(
                    "You must call Nova.initialize() before using NovaSDK ");
        }
    }

    /**
     * Copies every top-level key of the JSON object string into a Bundle as strings and logs the
     * event under name. For example, {"level":5} yields level="5", because getString converts
     * numbers. Malformed JSON is printed and dropped, but the initialization check throws before
     * the try block.
     */
    public static void trackFirebaseEvent(String name, String data) {
        checkInitialized();

        try {
            Bundle params = new Bundle();
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                // loop to get the dynamic key
                String currentKey = keys.next();
                String value = json.getString(currentKey);
                params.putString(currentKey, value);
            }
            analytics.logEvent(name, params);
            Log.d(logTag, "Tracking Firebase Success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be forwarded from the host activity's onActivityResult, and handles only
     * requestCodeRegister, the code showFloatingButton uses when asking for the overlay
     * permission. A denial shows a toast and sets overlayDenied, which blocks later
     * showFloatingButton calls until setupSdk resets it.
     */
    public void onOverlayPermissionResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SdkSettings.requestCodeRegister) {
            // Below API 23 the result is treated as a denial; with permission granted the floating
            // service starts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(activity.getApplicationContext())) {
                String message = "Bạn đã từ chối cấp quyền hiển thị nút floating.";
                if (GosuSDKUtils.isEnglish())
                    message = "You has denied permission draw to show floating button.";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                overlayDenied = true;
                return;
            }
            startFloatingService();
        }
    }

    //FCM subscribe topic
    public void subscribeTopic(String topic, final TopicListener listener) {
        checkInitialized();
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                listener.onSuccess("Subscribe Topic Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Mirror of subscribeTopic for unsubscribing, with its own fixed success text.
     */
    public void unsubscribeTopic(String topic, final TopicListener listener) {
        checkInitialized();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                listener.onSuccess("UnSubscribe Topic Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Result callback for topic subscribe and unsubscribe.
     */
    public interface TopicListener {
        /**
         * callback
         *
         * @param message message
         */
        void onSuccess(String message);

        void onError(String message);
    }

    //Ads loading and playback callbacks
    public interface AdsListener {
        /**
         * Called with false for a null, "-1", unsuccessful or malformed ad reply, and with true
         * once adsController holds the new ad.
         */
        public void onLoaded(boolean success);

        public void onRetry();

        public void onFailed(String message);

        public void onFinished(int status, String type, String error);

        public void onClicked(int status, String type, String error);
    }

    /**
     * Result of deleteAcount; onCancel fires when the user declines the confirmation dialog.
     */
    public interface DeleteAccountListener {
        public void onSuccess(String message);

        public void onError(String message);

        public void onCancel();

    }

    //effect ads listener
    private AdsListener adsListener = null;
    /**
     * Type and screen values for the interstitial query; initAds or setupAds set them before
     * loadAds(1).
     */
    private String adsType = "";
    private String adsScreen = "";
    /**
     * Dialog for the last loaded interstitial; each successful load replaces it, and while it is
     * null the show methods do nothing.
     */
    public VideoAdDialog adsController = null;

    /**
     * Disconnect to google play, not responsibility from sdk callback event anymore.
     */
    public void destroy() {

        //disconnect floating
        if (FloatingView.instance != null) {
            // Tears down the floating bubble when its service instance exists.
            FloatingView.instance.onDestroy();
        }

        // endConnection runs only on a ready client; a client that is still connecting is left as
        // it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public void pauseAds() {
        if (adsController != null)
            adsController.pauseVideo();
    }

    public void resumeAds() {

        // Resuming also switches SDK sound back on before the video continues.
        SdkSettings.soundEnabled = true;
        if (adsController != null)
            adsController.resumeVideo();
    }

    /**
     * Delegates to the API client's reportAppOpen; sdkHelper is created in setupSdk, so setup must
     * come first.
     */
    public void openSdkPage(String type, String key, String link) {
        sdkHelper.reportAppOpen(type, key, link);
    }

    //Auto process show interstitial app
    private void initAds(final Context context, final String adsType, final String placementId) {
        // Installs a built-in listener that shows ad failures, completions and clicks as alerts
        // and reloads on retry, then requests an interstitial.
        this.context = context;
        this.adsType = adsType;
        this.adsScreen = placementId;
        adsListener = new AdsListener() {
            @Override
            public void onLoaded(boolean success) {
            }

            @Override
            public void onFailed(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Alerts need the UI thread, so each listener callback posts through
                        // runOnUiThread.
                        instance.showAlert("NovaAds Fail!", message);
                    }
                });
            }

            @Override
            public void onRetry() {
                // A retry reloads with the same arguments and, when the bubble exists and the
                // overlay was not denied, shows the floating button again.
                initAds(context, adsType, placementId);
                if (FloatingView.instance != null && !overlayDenied)
                    showFloatingButton();
            }

            @Override
            public void onFinished(final int status, final String adsType, final String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.showAlert("NovaAds Finish!", error);
                    }
                });

            }

            @Override
            public void onClicked(final int status, final String adsType, final String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.showAlert("NovaAds Click!", error);
                    }
                });

            }

        };
        loadAds(1);
    }

    //0: register the device with the ads server, 1: load an interstitial ad
    private void loadAds(final int requestType) {
        // One callback serves both request types. Type 0 stores data.token in
        // RequestTask.accessToken, and type 1 builds an AppAd and a VideoAdDialog. Only type 1
        // outcomes are reported to adsListener.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String data) {
                try {
                    // A null body or the literal "-1" counts as no ad and stops before JSON
                    // parsing.
                    if (data == null || data.equalsIgnoreCase("-1")) {
                        if (requestType == 1 && adsListener != null)
                            adsListener.onLoaded(false);
                        return;
                    }
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        if (requestType == 0) {
                            JSONObject adData = json.getJSONObject("data");
                            if (adData != null)
                                RequestTask.accessToken = adData.getString("token");
                        } else if (requestType == 1) {
                            JSONObject adData = json.getJSONObject("data");
                            if (adData != null) {
                                AppAd ad = new AppAd(adData);
                                // adsController is replaced before onLoaded(true), so the listener
                                // can show the ad from inside that callback.
                                adsController = new VideoAdDialog(context, ad, adsListener);
                                adsListener.onLoaded(true);
                            } else {
                                adsListener.onLoaded(false);
                            }
                        }
                    } else if (requestType == 1) {
                        adsListener.onLoaded(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestType == 1)
                        adsListener.onLoaded(false);
                }
            }

            @Override
            public void onError(int method, String data) {
                if (requestType == 1)
                    adsListener.onLoaded(false);
            }
        };
        // Device registration sends the screen size as width x height in pixels, e.g. "1080x2340",
        // and portrait or landscape from the current configuration.
        if (requestType == 0) {
            HttpRequestTask req = new HttpRequestTask(callback);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
            String orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
            String deviceCode = GosuSDKUtils.getDeviceName();
            try {
                // The device name is URL-encoded because it is joined into a form body, e.g. a
                // space becomes "+"; if encoding fails the raw name is sent.
                deviceCode = URLEncoder.encode(deviceCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            req.queuePost(requestType, "http://ads.publisher.example/api/sdk/init?",
                    new StringBuffer().append("app_key=").append(SdkSettings.adsAppKey).append("&app_signature=")
                            .append(SdkSettings.adsAppSignature).append("&advertising_id=").append(advertisingId)
                            .append("&screen_size=").append(screenSize).append("&screen_orientation=").append(orientation)
                            .append("&device_code=").append(deviceCode).toString());
        } else if (requestType == 1) {
            // Interstitial lookup is a GET with adsType and adsScreen in the query string.
            new RequestTask(callback).requestGet(requestType,
                    "http://ads.publisher.example/api/sdk/interstitial?type=" + adsType + "&screen=" + adsScreen, "");
        }
    }

    /**
     * Initializes the SDK with the default client id.
     *
     * @param activity To get Context as instance
     */
    public void initialize(Activity activity) {
        // Uses the key already in SdkSettings.gameName, so that value must be set before this
        // call.
        GosuSDKUtils.setCurrentActivity(activity);
        setupSdk(activity, SdkSettings.gameName);
    }

    /**
     * Binds the SDK to the activity. It records the key in SdkSettings.gameName, stores the screen
     * size in pixels, and sets up Firebase, the Facebook callback manager, the share dialog and
     * the analytics manager. Everything above the final block runs on every call, so calling it
     * again rebinds the SDK to a new activity; only the initialized flag is set once.
     */
    public void setupSdk(Activity activity, String key) {
        this.activity = activity;
        GosuSDKUtils.setCurrentActivity(activity);
        sdkHelper = new GosuApiClient(activity);
        this.sdkKey = key;
        SdkSettings.gameName = key;
        sdkHelper = new GosuApiClient(activity);
        //Get Display Width & Height
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        SdkSettings.screenWidth = dm.widthPixels;
        SdkSettings.screenHeight = dm.heightPixels;
        try {
            // Firebase failures are ignored so the rest of setup still runs.
            FirebaseApp.initializeApp(activity);
            analytics = FirebaseAnalytics.getInstance(activity);
        } catch (Exception ex) {
        }
        // Each setup clears an earlier overlay denial, so the floating button can be requested
        // again.
        overlayDenied = false;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        SdkSettings.appsFlyerDevKey = APIGateway.afDevKey;
        //Init Analytics
        AnalyticsManager.getInstance().init(activity);
        // The flag is set under the class lock; since nothing follows this block, the early return
        // only skips setting it again.
        synchronized (GosuSdkCore.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
    }



    protected void onSdkReady() {
    }

    public void release() {
    }

    /**
     * Shows the login dialog and the additional views once the SDK config is loaded.
     *
     * @param activity
     */
    private void initForApp(Activity activity) {
        // Runs after a successful init check. A new LoginDialog2 is created each time and toggled
        // open with dialogCallback as its result handler, so login results always pass through the
        // loginInProgress handling.
        Log.d(logTag, "NOVA SDK initialization successful");
        loginDialog = new LoginDialog2(activity, dialogCallback);
        if (!loginDialog.isShowing()) {
            loginDialog.toggle();
        }
        //Check & Show addition views
        if (SdkSettings.retryCount == 0) {
            // The floating widget attaches here only when SdkSettings.retryCount is 0.
            FloatingManager.getInstance().attachTo(activity);
        }

        // Shows the update dialog when GosuSDKUtils.isLatestVersion returns false; showLogin saves
        // the version config just before calling this method.
        if (!GosuSDKUtils.isLatestVersion(activity) && sdkHelper != null)
            sdkHelper.showUpdateDialog();
    }

    /**
     * Like initAds, but keeps the caller's listener, so load results go to the game instead of to
     * alerts.
     */
    public void setupAds(final Context context, final String adsType, final String placementId, final AdsListener listener) {
        this.context = context;
        this.adsType = adsType;
        this.adsScreen = placementId;
        this.adsListener = listener;
        loadAds(1);
    }

    /**
     * Must be forwarded from the host activity: Facebook login and share results go to
     * callbackManager, and Google sign-in results go to the login dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //facebook's
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        //Gooole Login
        if (loginDialog != null) {
            loginDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Validates the arguments, then starts the flow only when no payment is running; a call made
     * while paymentInProgress is set returns without any callback. When it does start,
     * paymentListener is rebuilt around listener so that every outcome clears the flag and hides
     * the loading dialog.
     */
    public void startPayment(final Context context, String userName, String skuId, String serverId, String orderId, final String orderInfo, String amount, String playerName, String extraInfo, final PaymentListener listener) {
        checkInitialized();
        // The checks run in order and each failure overwrites msg, so only the last failing check
        // is shown: a null skuId together with an empty amount shows the Amount message.
        String msg = "";
        try {
            purchaseToken = "";
            //Check data correct or not.
            Boolean correct = true;
            if (listener == null) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's OnPaymentIAPListener invalid." : "OnPaymentIAPListener không hợp lệ";
            }

            if (skuId == null || skuId.length() == 0) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's SKU (productID) invalid." : "SKU (productID) không hợp lệ";
            }
            if (orderId == null || orderId.length() == 0) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's OrderId invalid." : "OrderId không hợp lệ.";
            }
            if (orderInfo == null) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's OrderInfor invalid." : "OrderInfo không hợp lệ.";
            }
            if (amount == null || amount.length() == 0) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's Amount invalid." : "Amount không hợp lệ";
            }

            // userName must equal SdkSettings.lastUrl, ignoring case; any other name is rejected.
            if (userName == null || userName.length() == 0 || !userName.equalsIgnoreCase(SdkSettings.lastUrl)) {
                correct = false;
                msg = GosuSDKUtils.isEnglish() ? "Value's UserName invalid." : "UserName không hợp lệ";
            }

            // Invalid input only shows an alert; listener is not called.
            if (correct == false) {
                showAlert("Error!", msg);
                return;
            }
            //show dialog for processing
            if (!paymentInProgress) {
                paymentInProgress = true;

                paymentListener = new IAPInfo.PaymentCallback() {
                    @Override
                    public void onFailed(int statusCode, String message, String nextAction) {
                        listener.onError(message, statusCode, nextAction);
                        paymentInProgress = false;
                        showLoading(context, false);
                    }

                    @Override
                    public void onSuccess(String succMessage) {
                        listener.onSuccess(succMessage);
                        paymentInProgress = false;
                        showLoading(context, false);
                    }
                };
                // iapInfo holds the order for the rest of the flow; submitPayment, verification
                // and the analytics calls all read it.
                iapInfo = new IAPInfo();
                iapInfo.setInfo(orderId, orderInfo, serverId, amount, skuId, playerName, extraInfo);
                showLoading(context, true);
                submitPayment();
            }
        } catch (Exception ex) {
            // An exception during validation or setup shows alert -1001 without calling listener.
            Log.d("ERROR SDK: ", ex.getMessage());
            msg = GosuSDKUtils.isEnglish() ? "Error, can't call payment. (error_code -1001)" : "Lỗi, Không thể tiến hành thanh toán. (error_code -1001)";
            showAlert("Error!", msg);
        }
    }

    /**
     * Builds the payment init request. The signature covers gameName + userCountry + orderId +
     * amount + "android" + currentUrl. The order fields go into JSON, which is Base64-encoded and
     * sent as the form field Data.
     */
    private void submitPayment() {
        try {
            String user = SdkSettings.lastUrl;
            String gameId = SdkSettings.gameName;
            String serviceId = SdkSettings.userCountry;
            String orderId = this.iapInfo.getOrderId();
            String orderInfo = this.iapInfo.getOrderInfo();
            String skuId = this.iapInfo.getSku();
            String server = this.iapInfo.getServer();
            String amount = this.iapInfo.getAmount();
            String extraInfo = this.iapInfo.getExtraInfo();
            String playerName = this.iapInfo.getCharacter();


            //Signature
            String data = gameId + serviceId + orderId + amount + "android" + SdkSettings.currentUrl;
            String signature = GosuSDKUtils.createSignature(data);
            String clientId = SdkSettings.platformName;
            String packageName = GosuSDKUtils.getPackageName(activity);

            //URL Encode
            if (orderInfo != null && orderInfo.length() > 0)
                orderInfo = URLEncoder.encode(orderInfo, "UTF-8");
            if (extraInfo != null && extraInfo.length() > 0)
                extraInfo = URLEncoder.encode(extraInfo, "UTF-8");
            if (playerName != null && playerName.length() > 0)
                playerName = URLEncoder.encode(playerName, "UTF-8");

            // Create JSONObject
            JSONObject json = new JSONObject();
            json.put("UserName", user);
            json.put("ClientID", gameId);
            json.put("ServiceID", serviceId);
            json.put("OrderID", orderId);
            json.put("OrderInfo", orderInfo);
            json.put("PaymentMethod", "android");
            json.put("RedirectUrl", "");
            json.put("Signature", signature);
            json.put("ProductId", skuId);
            json.put("PackageName", packageName);
            json.put("Server", server);
            json.put("Amount", amount);
            json.put("Platform", clientId);
            json.put("ExtraInfo", extraInfo);
            json.put("Character", playerName);
            Log.d("data", json.toString());
            // Base64.DEFAULT wraps its output in lines, so a longer payload carries newlines
            // inside the Data value.
            String b64encoded = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            String jsonData = new StringBuffer().append("Data=").append(b64encoded).toString();
            startPaymentRequest(jsonData);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building the request, including signature or encoding errors,
            // reports -1004 through paymentListener, which also ends the payment.
            String err = GosuSDKUtils.isEnglish() ? "Payment invaild (error_code -1004), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1004), vui lòng liên hệ nhóm hỗ trợ.";
            paymentListener.onFailed(-1004, err, "");
            return;
        }
    }


    /**
     * When SdkSettings.videoRequestCount is 1, the server init is skipped and the external app
     * route is taken. Otherwise the Data form is posted to the init endpoint, and the reply goes
     * to OnRequestComplete or OnRequestFailure.
     */
    private void startPaymentRequest(final String data) {
        if (SdkSettings.videoRequestCount == 1) {
            startIapActivity();
            return;
        }
        RequestCallback ac = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String data) {
                OnRequestComplete(data);
            }

            @Override
            public void onError(int method, String data) {
                OnRequestFailure(data);
            }
        };
        String url = APIGateway.inapInitUrl;
        if (SdkSettings.loginStatus == 1) {
            //Test
            url = APIGateway.inapInitSandboxUrl;
        }
        HttpRequestTask req = new HttpRequestTask(ac);
        req.queuePost(0, url, data);
    }

    /**
     * Transport failure of the init request; reported as -100 with a fixed message.
     */
    private void OnRequestFailure(String result) {
        String err = "-100, kh" + "ông thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
        if (GosuSDKUtils.isEnglish()) {
            err = "-100, Can't connect to server, please try again.";
        }
        this.paymentListener.onFailed(-100, err, "");
    }

    /**
     * Code 1 logs the purchase in VND for analytics and then picks the route: a dataobject string
     * holding JSON with key b opens the purchase dialog, and anything else falls back to
     * startBillingSetup. Any other code is reported with the code prefixed, e.g. 3 gives "3, Can
     * not init in-app purchase, please try again."
     */
    private void OnRequestComplete(String result) {
        Log.d("IAPInit==", result);
        try {
            String err = null;
            JSONObject json = new JSONObject(result);
            int result_code = json.getInt("code");
            switch (result_code) {
                case 1:
                    AnalyticsManager.getInstance().logPurchase(iapInfo.getOrderId(), iapInfo.getSku(), iapInfo.getAmount(), "VND", SdkSettings.currentUserId);
                    if (json.has("dataobject")) {
                        try {
                            String data = json.getString("dataobject");
                            JSONObject dataFormater = new JSONObject(data);
                            // Reading b only checks that the key exists; when it is missing,
                            // getString throws and the catch falls back to billing.
                            dataFormater.getString("b");
                            // The dialog route clears the progress flag and the loading dialog
                            // itself, because paymentListener is not called at this point.
                            paymentInProgress = false;
                            showLoading(activity, false);
                            showPurchaseDialog(dataFormater);
                        } catch (Exception ex) {
                            startBillingSetup();
                        }
                    } else {
                        startBillingSetup();
                    }
                    break;
                default:
                    err = new StringBuilder().append(result_code).append(GosuSDKUtils.isEnglish() ? ", Can not init in-app purchase, please try again." : ", không thể tiến hành khởi tạo giao dịch, vui lòng thử lại.").toString();
                    this.paymentListener.onFailed(result_code, err, "");
                    break;
            }
        } catch (JSONException e) {
            String err = "-99, kh" + "ông thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
            if (GosuSDKUtils.isEnglish()) {
                err = "-99, Can't connect to server, please try again.";
            }
            this.paymentListener.onFailed(-99, err, "");
        }
    }

    /**
     * Pays through BillingManager. Once the connection is set up, the SKU is purchased, and
     * success goes to verifyTransaction. Errors map to paymentListener codes: a disconnect gives
     * -1002, a purchase error keeps its own code, and a purchase failure gives -1003.
     */
    protected void startBillingSetup() {
        // paymentMode 1 selects the Google Play success and failure texts in OnCompleteVerify.
        instance.paymentMode = 1;
        BillingManager.getInstance().startConnection(activity, new BillingManager.PurchaseListener() {
            @Override
            public void onServiceDisconnected() {
                String err = "";
                err = GosuSDKUtils.isEnglish() ? "IAP not setup." : "IAP trên thiết bị không khả dụng, vui lòng kiểm tài khoản Google.";
                paymentListener.onFailed(-1002, err, "");
            }

            @Override
            public void onPurchaseError(Integer errorCode, String errorMessage, String details) {
                paymentListener.onFailed(errorCode, details, "");
            }

            @Override
            public void onPurchaseSuccess(String transactionId, String token) {
                // The token becomes the Token field; transactionId fills TransactionID and ends
                // the signed string.
                verifyTransaction(token, transactionId);
            }

            @Override
            public void onPurchaseFailed(Integer errorCode, String errorMessage, String details) {
                paymentListener.onFailed(-1003, details, "");
            }

            @Override
            public void onSetupFinished() {
                BillingManager.getInstance().purchaseItem(iapInfo.getSku());
                Log.d("SDK:IAP", "onBillingConnectSuccess");
            }
        });

    }

    /**
     * Builds the verification request. Despite its name, signature carries the order or
     * transaction id: it is appended to the signed string gameName + userCountry + orderId +
     * currentUrl + deviceName and sent as TransactionID. transactionData is the purchase token.
     * The JSON is Base64-encoded into the Data form field, as in submitPayment.
     */
    protected void verifyTransaction(String transactionData, String signature) {
        try {
            String gameId = SdkSettings.gameName;
            String serviceId = SdkSettings.userCountry;
            String email = SdkSettings.deviceName;
            String orderId = iapInfo.getOrderId();
            String data = gameId + serviceId + orderId + SdkSettings.currentUrl + email + signature;
            String encoded = GosuSDKUtils.createSignature(data);
            JSONObject json = new JSONObject();
            json.put("ClientID", gameId);
            json.put("ServiceID", serviceId);
            json.put("OrderID", orderId);
            json.put("Signature", encoded);
            json.put("Token", transactionData);
            json.put("TransactionID", signature);
            json.put("GGServiceEmail", email);

            // The request body holds the purchase token, only the order id is logged
            Log.d("IAPverify request", "OrderID: " + orderId);
            String b64encoded = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            String jsonData = new StringBuffer().append("Data=").append(b64encoded).toString();

            verifyPurchase(jsonData);

        } catch (NoSuchAlgorithmException ex) {
            // Exception kinds map to separate codes: -1006 for the digest algorithm, -1007 for
            // encoding and -1008 for anything else. Each passes purchaseToken as nextAction.
            String err = GosuSDKUtils.isEnglish() ? "Payment invaild (error_code -1006), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1006), vui lòng liên hệ nhóm hỗ trợ.";
            paymentListener.onFailed(-1006, err, purchaseToken);
        } catch (UnsupportedEncodingException ue) {
            String err = GosuSDKUtils.isEnglish() ? "Payment invaild (error_code -1007), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1007), vui lòng liên hệ nhóm hỗ trợ.";
            paymentListener.onFailed(-1007, err, purchaseToken);
        } catch (Exception ex) {
            String err = GosuSDKUtils.isEnglish() ? "Payment invaild (error_code -1008), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1008), vui lòng liên hệ nhóm hỗ trợ.";
            paymentListener.onFailed(-1008, err, purchaseToken);
        }
    }

    /**
     * Posts to the verification endpoint, or the sandbox one when loginStatus is 1; a transport
     * failure reports -100, and replies go to OnCompleteVerify.
     */
    private void verifyPurchase(final String data) {
        RequestCallback ac = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String data) {
                OnCompleteVerify(data);
            }

            @Override
            public void onError(int method, String data) {
                String err = GosuSDKUtils.isEnglish() ? "Can't connect to server, please try again." + "(-100)" : "kh" + "ông thể kết nối đến hệ thống m" + "áy chủ, vui lòng thử lại sau.(-100)";
                paymentListener.onFailed(-100, err, "");
            }
        };
        String url = APIGateway.verifyGappUrl;
        if (SdkSettings.loginStatus == 1) {
            //Test
            url = APIGateway.verifyGappSandboxUrl;
        }
        HttpRequestTask req = new HttpRequestTask(ac);
        req.queuePost(0, url, data);
    }

    /**
     * Logs the charge for analytics as soon as the reply has a code, before checking whether it
     * succeeded. Code 1 closes the purchase dialog and reports success, with wording that depends
     * on whether paymentMode is 2. Other codes report failure with the code appended, e.g. 0 gives
     * "...please try again.(0)".
     */
    private void OnCompleteVerify(String result) {
        Log.d("IAPVerify==", result);
        try {
            JSONObject json = new JSONObject(result);
            int result_code = json.getInt("code");
            AnalyticsManager.getInstance().logCharged(iapInfo.getOrderId(), iapInfo.getOrderId(), iapInfo.getSku(), iapInfo.getAmount(), "VND", SdkSettings.currentUserId);

            switch (result_code) {
                case 1:
                    if (this.purchaseDialog != null && this.purchaseDialog.isShowing())
                        this.purchaseDialog.dismiss();

                    String s = "Chúc mừng, bạn đã thanh toán thành công trên Google Play.";
                    if (GosuSDKUtils.isEnglish())
                        s = "Congratulation, You have paid success on Google Play.";
                    //iap normal success
                    if (this.paymentMode == 2) {
                        s = "Chúc mừng, bạn đã thanh toán thành công.";
                        if (GosuSDKUtils.isEnglish())
                            s = "Congratulation, You have paid success.";
                    }
                    //Push status to developer
                    paymentListener.onSuccess(s);
                    break;
                default:
                    String err = (GosuSDKUtils.isEnglish() ? "Can not verify on Google Payment, please try again." : "kh" + "ông thể kiểm tra hoá đơn trên cổng thanh toán của Google, vui lòng thử lại.") + String.format("(%s)", result_code);
                    if (paymentMode == 2)
                        err = (GosuSDKUtils.isEnglish() ? "Unable to process payment, please try again or contact customer support for assistance." : "K" + "hông thể thực hiện thanh toán, vui lòng thử lại hoặc liên hệ CSKH để được hỗ trợ.") + String.format("(%s)", result_code);

                    paymentListener.onFailed(result_code, err, "");
                    break;
            }
        } catch (JSONException e) {
            String err = GosuSDKUtils.isEnglish() ? "Can't connect to server, please try again." + "(-99)" : "kh" + "ông thể kết nối đến hệ thống m" + "áy chủ, vui lòng thử lại sau.(-99)";
            paymentListener.onFailed(-99, err, "");
        }
    }

    /**
     * Consumes every in-app purchase the client currently owns and every record in the purchase
     * history, so previously bought products can be bought again. Both queries are asynchronous
     * and run side by side, and consume results only reach consumeListener's log.
     */
    private void consumeOwnedPurchases() {
        // Readiness is only logged; the queries are sent either way.
        if (!billingClient.isReady()) {
            Log.e("IAP_Tag", "queryPurchases: BillingClient is not ready");
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        for (Purchase purchase : list) {
                            ConsumeParams consumeParams =

                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }

                });
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType("inapp").build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        for (PurchaseHistoryRecord purchase : list) {
                            ConsumeParams consumeParams =

                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
        );

    }

    /**
     * Case-insensitive lookup of a product id in the last details list, e.g. "GEM_100" matches
     * "gem_100"; it returns null when the list is missing or nothing matches.
     */
    private ProductDetails findProductDetails(String sku) {
        ProductDetails product = null;
        try {
            if (productDetailsList != null) {
                for (ProductDetails pd : productDetailsList) {
                    if (pd.getProductId().equalsIgnoreCase(sku)) {
                        product = pd;
                        return product;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Launches Google Play billing directly on billingClient for iapInfo's SKU, with results
     * arriving at purchasesListener. A missing client reports -1002 and a missing product reports
     * -1003, so queryProductDetails must have answered first.
     */
    protected void launchBillingFlow() {
        instance.paymentMode = 1;
        Log.d("SDK:data01", iapInfo.getSku());
        ProductDetails mProductDetails = findProductDetails(iapInfo.getSku());
        if (billingClient == null) {
            String err = "";
            err = GosuSDKUtils.isEnglish() ? "IAP not setup." : "IAP trên thiết bị không khả dụng, vui lòng kiểm tài khoản Google.";
            paymentListener.onFailed(-1002, err, "");
        } else if (mProductDetails == null) {
            String err = "";
            err = GosuSDKUtils.isEnglish() ? "Can not load item." : "Không tìm thấy mã sản phẩm, vui lòng kiểm tra lại.";
            paymentListener.onFailed(-1003, err, "");
        } else {
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(mProductDetails)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Fields of the dataobject JSON feed PaymentDialog. b becomes the balance text, and a is
     * divided by 100 for the gold text, e.g. a="2500" shows "25 G". Integer division drops the
     * remainder, so "250" shows "2 G". A parse error is printed and no dialog appears.
     */
    private void showPurchaseDialog(JSONObject data) {
        try {
            String balanceText = data.getString("b") + " G";
            String gpStatus = data.getString("h");
            String status = data.getString("t");
            int gosu = Integer.parseInt(data.getString("a"));
            int gold = gosu / 100;
            int sharing = Integer.parseInt(data.getString("s"));
            String description = data.getString("m");
            String goldText = gold + " G";
            this.purchaseDialog = new PaymentDialog(activity, instance, balanceText, gpStatus, status, goldText, description, sharing);
            this.purchaseDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Handle purchase
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String orderId = purchase.getOrderId();
            purchaseToken = purchase.getPurchaseToken();
            // Consume the item so it can be bought again, then verify on the server.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            verifyTransaction(purchaseToken, orderId);

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            String err = "";
            err = GosuSDKUtils.isEnglish() ? "Transaction is pending. (error_code -7)." : "Giao dịch đang chờ được xử lý. (error_code -7).";
            if (paymentListener != null)
                paymentListener.onFailed(-7, err, "");
        } else {
            String err = "";
            err = GosuSDKUtils.isEnglish() ? "Can't payment with Google Play. (error_code -1003)." : "Không thể thanh toán với Google Play. (error_code -1003).";
            if (paymentListener != null)
                paymentListener.onFailed(-1003, err, "");

        }
    }

    /**
     * Creates billingClient once with purchasesListener and connects it when not ready. When setup
     * succeeds, it consumes leftover purchases and loads product details for
     * SdkSettings.pendingUrls. On disconnect it calls itself again with the same context to
     * reconnect.
     */
    private void connectBilling(Context context) {
        try {
            if (billingClient == null)
                billingClient = BillingClient.newBuilder(context)
                        .setListener(purchasesListener)
                        .enablePendingPurchases()
                        .build();
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            queryPurchases();
                            queryProductDetails(SdkSettings.pendingUrls);
                        } else {
                            Log.d(iapTag, billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reconnect when the billing service is lost.
                        connectBilling(context);
                    }
                });
            }
        } catch (Exception e) {
            Log.d(iapTag, e.getMessage());
        }

    }

    /**
     * Requests details for each id as an in-app product; the response replaces productDetailsList
     * whatever its result code.
     */
    private void queryProductDetails(List<String> idList) {
        List productList = new ArrayList<QueryProductDetailsParams.Product>();
        for (String id : idList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType("inapp")
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                productDetailsList = list;
                Log.d("productDetails", productDetailsList.toString());
            }
        });
    }

    /**
     * Consumes every unconsumed in-app purchase found at connect time, so none of them blocks a
     * new purchase of the same product.
     */
    private void queryPurchases() {

        if (!billingClient.isReady()) {
            Log.e(iapTag, "queryPurchases: BillingClient is not ready");
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        for (Purchase purchase : list) {
                            ConsumeParams consumeParams =

                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
        );

    }

    /**
     * Stores adId, or a fixed default when it is null, then registers the device with the ads
     * server; errors are swallowed.
     */
    public void initAdvertising(String adId) {
        try {
            advertisingId = "012345" + "_" + "NA";
            if (adId != null)
                advertisingId = adId;
            loadAds(0);
        } catch (Exception exp) {
        }
    }

    /**
     * Logs out and shows the login dialog again.
     */
    public void switchAccount() {
        // loginInProgress is cleared first so the showLogin call below is not rejected. Then the
        // saved token is cleared and Facebook is logged out before login is shown again with the
        // previous loginCallback.
        loginInProgress = false;
        GosuSDKUtils.saveAccessToken(activity, "");
        SdkSettings.soundEnabled = true;
        LoginManager.getInstance().logOut();
        instance.hideFloatingButton();
        Log.d("ORION: link logout", "NOVA SDK initialization successful");
        instance.showLogin(loginCallback);
        try {
            // The Google and Facebook sign-outs run after the login request is queued; Facebook
            // permissions are revoked through the Graph API, and the token is cleared when that
            // request completes.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder
                    (GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignIn.getClient(activity, signInOptions).signOut();
        } catch (Exception ex) {

        }
        if (AccessToken.isCurrentAccessTokenActive()) {
            try {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(@NonNull GraphResponse graphResponse) {
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Logout Api
     */
    public void logOut(final LoginDialog.LogOutCallback listener) {
        // Clears local Facebook state at once. The saved SDK token is cleared only when the server
        // logout succeeds, which then calls onLogOut; a failed request calls onLogOutFailed and
        // keeps the token. The Google and Facebook sign-outs follow either way.
        checkInitialized();
        hideFloatingButton();
        SdkSettings.soundEnabled = true;
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();

        //Raw Logout
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String data) {
                GosuSDKUtils.saveAccessToken(activity, "");
                listener.onLogOut();
            }

            @Override
            public void onError(int method, String data) {
                listener.onLogOutFailed();
            }
        };
        HttpRequestTask req = new HttpRequestTask(callback);
        req.queueGet(1, APIGateway.webviewLogoutUrl + GosuSDKUtils.getLogoutParams(activity), "");


        //More Robust logout
        try {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder
                    (GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
            mGoogleSignInClient.signOut();
        } catch (Exception ex) {

        }
        if (AccessToken.isCurrentAccessTokenActive()) {
            try {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(@NonNull GraphResponse graphResponse) {
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * CheckLogin
     */
    public void showLogin(final LoginDialog.LoginCallback callback) {
        // Checks the SDK configuration with the server before any login UI. Code 1 saves
        // AndroidVersion as the version config, opens the login dialog and reports the app open on
        // the UI thread. Other codes show the server message as an alert. Those codes, parse
        // errors and transport errors all end in dialogCallback.onError, which releases the guard.
        checkInitialized();
        if (loginInProgress) {
            // The rejected call's callback is not stored, so the running login still reports to
            // the first caller.
            callback.onError();
            return;
        }
        loginInProgress = true;
        loginCallback = callback;
        RequestCallback ac = new RequestCallback() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(int method, String data) {
                try {

                    JSONObject json = new JSONObject(data);
                    int code = json.getInt("code");
                    String msg = json.getString("message");
                    if (code == 1) {
                        // AndroidVersion is itself a JSON document stored as a string, so it is
                        // parsed a second time.
                        String ajv = json.getString("AndroidVersion").trim();
                        JSONObject r = new JSONObject(ajv);
                        Log.d("j_data", r.toString());
                        GosuSDKUtils.saveVersionConfig(activity, r);
                        //Call progress login and something else
                        initForApp(activity);
                        Log.d(logTag, "NOVA SDK call method showLogin");

                        //Wait for open Main Page
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openSdkPage("", "", "");
                            }
                        });
                        // Returning here keeps the success path away from the onError call below.
                        return;
                    } else {
                        instance.showAlert("NOVA SDK Error Initialize!", msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialogCallback.onError();
            }

            @Override
            public void onError(int method, String data) {
                dialogCallback.onError();
            }
        };
        HttpRequestTask req = new HttpRequestTask(ac);
        req.setContentType("application/json");
        req.queueGet(1, APIGateway.checkInitUrl + GosuSDKUtils.getInitParams(activity, sdkKey), "");

    }

    /**
     * Shows the Facebook share dialog for a link when that content can be shown. The result
     * reaches callback only if onActivityResult is forwarded to callbackManager. When it cannot be
     * shown, nothing happens and no callback fires.
     */
    public void shareLink(String contentUrl, FacebookCallback<Sharer.Result> callback) {
        checkInitialized();
        try {
            Uri url = Uri.parse(contentUrl);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(url)
                        .build();
                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as shareLink, for a single bitmap photo.
     */
    public void sharePhoto(Bitmap photo, FacebookCallback<Sharer.Result> callback) {
        checkInitialized();
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto oPhoto = new SharePhoto.Builder()
                        .setBitmap(photo)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(oPhoto)
                        .build();
                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as shareLink, for a video given by a local URI.
     */
    public void shareVideo(Uri videoUrl, FacebookCallback<Sharer.Result> callback) {
        checkInitialized();

        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo sVideo = new ShareVideo.Builder()
                        .setLocalUrl(videoUrl)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(sVideo)
                        .build();
                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Floating button
    public void hideFloatingButton() {
        // Closes the bubble when the service instance exists; errors are ignored.
        try {
            if (FloatingView.instance != null) {
                FloatingView.instance.closeBubble();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Needs a saved user id, and an empty one fails with a login-required message. Otherwise a
     * confirmation dialog calls callDeleteAsyncTask on Yes and onCancel on No.
     */
    public void deleteAcount(DeleteAccountListener listener) {
        try {
            String id = GosuSDKUtils.getUserId(activity);
            if (id.length() <= 0) {
                listener.onError("Vui lòng đăng nhập trước khi sử dụng chức năng này");
                return;
            } else {
                new AlertDialog.Builder(this.activity)
                        .setTitle("Thông báo!")
                        .setMessage("Bạn thực sự muốn xóa tài khoản này?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                callDeleteAsyncTask(listener);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the floating widget to the given activity; failures are ignored.
     */
    public void showSdkWidget(Activity act) {
        try {
            FloatingManager.getInstance().attachTo(act);
        } catch (Exception ex) {

        }
    }

    //Show floating button, asking for the overlay permission first
    public void showFloatingButton() {
        // Does nothing once overlayDenied is set. On API 23 and up without overlay permission, it
        // opens the settings page for this package and returns, and onOverlayPermissionResult
        // continues from there. Otherwise the floating service starts right away.
        try {
            if (!overlayDenied) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity.getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, SdkSettings.requestCodeRegister);

                    return;
                }
                startFloatingService();
            }

        } catch (Exception e) {
        }
    }

    //Show direct ads
    public void showRewardVideo() {

        // Shows the last loaded ad, and does nothing when none is loaded; an exception goes to
        // adsListener.onFailed with " (err -1)" appended.
        String err = "-1";
        try {
            if (adsController != null) {
                adsController.showAd();
            }
        } catch (Exception ex) {
            err = GosuSDKUtils.isEnglish() ? "Can't show reward video, please try again." : "Không thể hiển thị video tặng thưởng, vui lòng thử lại sau.";
            adsListener.onFailed(err + " (err -1)");
        }
    }

    //Show direct ads
    public void showRewardVideoWithCallback(FloatingView.Callback ls) {

        try {
            if (adsController != null) {
                // The close callback is static, so it stays set for later ads until it is
                // replaced.
                VideoAdDialog.closeCallback = ls;
                adsController.showAd();
            }
        } catch (Exception ex) {
            adsListener.onFailed("Can't show reward video, please try again (err -1).");
        }
    }

    /**
     * @param title,
     * @param content,
     */
    public void showAlert(String title, String content) {
        // Modal alert on the host activity with a single Close button that dismisses it; Back and
        // touches outside cannot cancel it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(GosuSDKUtils.isEnglish() ? "Close" : "Đóng",
                null);
        builder.show();
    }

    public void setUserId(String userId) {
        // Forwards straight to Firebase Analytics, without the initialization check the other
        // tracking methods use.
        analytics.setUserId(userId);
    }

    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    //Track Authenticated
    public void trackLoginEvent(String id, String name) {
        // Logs Firebase's standard LOGIN event with the id and name under ITEM_ID and ITEM_NAME.
        checkInitialized();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public String getConfigValue() {
        // Returns the value held in SdkSettings.sdkVersion.
        return SdkSettings.sdkVersion;
    }

    public void trackScreen(Activity activity, String screenName, String screenClass) {
        // Sets the current screen name and class in Firebase Analytics for the given activity.
        analytics.setCurrentScreen(activity, screenName, screenClass);
    }

    //Track custom event given as JSON with "event" and "params"
    public void trackEvent(Context context, String eventJson) {
        // Expects {"event": name, "params": {...}}, and the params object goes to
        // AnalyticsManager.logJsonEvent under the event name. A missing key or malformed JSON is
        // logged and dropped.
        checkInitialized();
        try {
            String evName;
            JSONObject data = new JSONObject(eventJson);
            evName = data.getString("event");
            Map dataEv = new HashMap<String, Object>();
            JSONObject ev = data.getJSONObject("params");
            Iterator<String> keys = ev.keys();
            while (keys.hasNext()) {
                // loop to get the dynamic key
                String currentKey = keys.next();
                String value1 = ev.getString(currentKey);
                dataEv.put(currentKey, value1);
            }

            AnalyticsManager.getInstance().logJsonEvent(evName, ev);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Each show creates a new ProgressDialog and replaces the field, so a hide dismisses only the
     * latest one. A touch outside does not cancel it, and the release of Back is consumed.
     */
    public void showLoading(Context context, boolean show) {

        if (show) {

            loadingDialog = new ProgressDialog(context);
            loadingDialog.setIcon(0);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallow the back key while loading
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds a full-size RelativeLayout holding the toggling button, and each click flips its
     * selected state and restyles it. If building fails, an empty TextView is returned so the
     * caller always gets a View.
     */
    public View createFloatingLayout(Context context) {
        try {
            floatingLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams floatingLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            floatingLayout.setLayoutParams(floatingLayoutParams);
            floatingButton = new ImageView(context);
            styleFloatingButton(floatingButton, context);
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floatingButton.setSelected(!floatingButton.isSelected());
                    styleFloatingButton(floatingButton, v.getContext());
                }
            });
            floatingLayout.addView(floatingButton);
            return floatingLayout;
        } catch (Exception ex) {
            return new TextView(context);
        }
    }

    /**
     * @return
     */
    public String getSdkVersion() {
        // Returns a constant kept in this method, independent of the SdkSettings.sdkVersion value
        // read by getConfigValue.
        return "1.2.12";
    }

    /**
     * Payment result seen by the game. onError receives the message, the SDK status code and
     * nextAction, which carries the purchase token for verifyTransaction errors and is empty
     * everywhere else.
     */
    public interface PaymentListener {
        public void onError(String message, int statusCode, String nextAction);

        public void onSuccess(String message);

    }
}
