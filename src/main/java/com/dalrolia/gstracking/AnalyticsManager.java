/*
 * Fans analytics calls out to AirbridgeTracker, AppsFlyerTracker and FirebaseManager, in that
 * order wherever all three are called. init has to run before logging: it stores the activity,
 * initialises each tracker and requests the FCM token for Airbridge. Named events such as
 * verify_login or start_trial are built as JSONObjects from SdkSettings fields and sent through
 * logJsonEvent, while purchase and login calls use each tracker's dedicated method. Most methods
 * catch exceptions themselves, so a failure ends that method without reaching the caller.
 */
package com.dalrolia.gstracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.utils.SdkSettings;

import org.json.JSONObject;

public class AnalyticsManager {

    /**
     * Context for getAdvertisingId; set by init.
     */
    Activity activity;

    @SuppressLint("StaticFieldLeak")
    private static volatile AnalyticsManager instance;

    /**
     * Same double-checked locking as the trackers: one shared instance, even with concurrent first
     * calls.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the manifest meta-data of the app's package; returns null when the lookup throws or
     * the manifest declares no meta-data.
     */
    private Bundle getMetaData(
            Activity activity
    )
    {
        Bundle bundle = null;
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            bundle = applicationInfo.metaData;

        } catch (Exception ex) {

        }
        return bundle;

    }

    /**
     * Each tracker converts the price string itself: Airbridge parses it to a float, while
     * Firebase stores it as text.
     */
    public void logPurchase(String itemID, String itemName, String itemPrice, String currency, String customerID)
    {
        try
        {
            AirbridgeTracker.getInstance().trackCheckout(itemID, itemName,itemPrice,currency,customerID);
            AppsFlyerTracker.getInstance().trackCheckout(itemID, itemName,itemPrice,currency,customerID);
            FirebaseManager.getInstance().logCheckout(itemID, itemName,itemPrice,currency,customerID);
        } catch (Exception err)
        {
        }
    }

    /**
     * Logs done_nru for the created role and only then opens the SDK page with the same server,
     * role id and name, so a JSONException from put skips both. Passing a null value to put
     * removes that key, so a missing current user id just leaves customer_id out.
     */
    public void logRoleDone(
            String roleServer,
            String roleId,
            String roleName
    )
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", SdkSettings.currentUserId);
            jsonObject.put("server_id",roleServer);
            jsonObject.put("role_id",roleId);
            jsonObject.put("role_name",roleName);
            logJsonEvent("done_nru",jsonObject);
            GosuSdkCore.getInstance().openSdkPage(roleServer,roleId,roleName);
        } catch (Exception err)
        {
        }

    }
    /**
     * The token request is asynchronous and the listener runs only on success, so a failed fetch
     * registers nothing here; the messaging service's onNewToken is the other path to Airbridge.
     */
    public void registerFcmToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                AirbridgeTracker.getInstance().registerPushToken(token);
            }
        });
    }
    /**
     * Returns "" when the lookup throws, including before init (no activity) and on the main
     * thread, which the advertising id library rejects.
     */
    public String getAdvertisingId()
    {
        String idDevice = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            idDevice = info.getId();
        } catch (Exception ex)
        {
        }
        return idDevice;
    }
    /**
     * Lets callers get the FCM token without touching FirebaseManager; the callback fires only
     * when the fetch succeeds.
     */
    public void fetchFcmToken(FirebaseManager.TokenCallback listener)
    {
        FirebaseManager.getInstance().fetchToken(listener);
    }
    /**
     * Stores the activity before the trackers use it. SdkSettings.airbridgeAppName and
     * airbridgeAppToken go to Airbridge. Token registration runs last, after Airbridge is
     * initialised.
     */
    public void init(Activity a) {
        this.activity = a;
        Log.d("airAppName", SdkSettings.airbridgeAppName);
        AirbridgeTracker.getInstance().init(activity,SdkSettings.airbridgeAppName,SdkSettings.airbridgeAppToken);
        AppsFlyerTracker.getInstance().init(activity,SdkSettings.appsFlyerDevKey);
        FirebaseManager.getInstance().init(activity);
        // The token arrives asynchronously, so Airbridge registers it after init has returned.
        registerFcmToken();
    }

    /**
     * Level 5 gives the event "level_5"; a null level gives "level_null", since the formatter
     * prints null as text.
     */
    @SuppressLint("DefaultLocale")
    public void logLevel(Integer level) {
        logEventWithCustomer(String.format("level_%d",level));
    }
    /**
     * Type "open" gives the event "app_open", sent with the current user id.
     */
    @SuppressLint("DefaultLocale")
    public void logAppStage(String type) {
        logEventWithCustomer(String.format("app_%s",type));
    }

    /**
     * Same fan-out as logPurchase for a completed payment; Airbridge additionally uses the parsed
     * price as event value and total.
     */
    public void logCharged(String itemID,String orderId, String itemName, String itemPrice, String currency, String customerID)
    {
        try
        {

            AirbridgeTracker.getInstance().trackCharged(itemID, itemName,itemPrice,currency,customerID);
            AppsFlyerTracker.getInstance().trackCharged(itemID, itemName,itemPrice,currency,customerID);
            FirebaseManager.getInstance().logCharged(itemID,itemName,itemPrice,currency,customerID);
        } catch (Exception err)
        {
        }
    }

    /**
     * Sends a bare event name carrying only the current user id; the level, app stage and vip
     * helpers use it.
     */
    public void logEventWithCustomer(String eventName)
    {
        try
        {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", SdkSettings.currentUserId);

            logJsonEvent(eventName,jsonObject);
        } catch (Exception err)
        {
        }
    }

    /**
     * Passes the raw JSON string on and each tracker parses it separately, so malformed JSON sends
     * the event without parameters rather than failing here.
     */
    public void logEventWithParams(String nameEvent, String json) {
        AirbridgeTracker.getInstance().trackEvent(nameEvent,json);
        AppsFlyerTracker.getInstance().trackEvent(nameEvent,json);
        FirebaseManager.getInstance().logEvent(nameEvent,json);
    }

    /**
     * For payloads already built as JSONObjects; Airbridge and Firebase copy every key as a string
     * value.
     */
    public void logJsonEvent(String nameEvent, JSONObject json) {
        AirbridgeTracker.getInstance().logEvent(nameEvent,json);
        AppsFlyerTracker.getInstance().logEvent(nameEvent,json);
        FirebaseManager.getInstance().logEventJson(nameEvent,json);
    }

    public void logVerifyInstall() {
        try{
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("client_id", SdkSettings.gameName);

            logJsonEvent("verify_install",jsonObject);
        } catch (Exception err)
        {
        }
    }

    public void logLogin(String customerID,String username,String email)
    {
        try
        {
            AirbridgeTracker.getInstance().trackSignIn(customerID,username,email);
            AppsFlyerTracker.getInstance().trackLogin(customerID,username,email);
            FirebaseManager.getInstance().logLogin(customerID,username,email);
        } catch (Exception err)
        {
        }
    }

    /**
     * Fills the same three keys as logTutorialCompletion from SdkSettings; a null setting drops
     * its key from the payload.
     */
    public void logStartTrial()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", SdkSettings.currentUserId);
            jsonObject.put("username",SdkSettings.lastUrl);
            jsonObject.put("game_id",SdkSettings.userRegion);

            logJsonEvent("start_trial",jsonObject);
        } catch (Exception err) {
        }
    }

    public void logTutorialCompletion()
    {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id",SdkSettings.currentUserId);
            jsonObject.put("username",SdkSettings.lastUrl);
            jsonObject.put("game_id",SdkSettings.userRegion);

            logJsonEvent("tutorial_completion",jsonObject);
        } catch (Exception err)
        {
        }
    }

    public void logVerifyLogin()
    {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("customer_id", SdkSettings.currentUserId);
            jsonObject.put("username",SdkSettings.lastUrl);

            logJsonEvent("verify_login",jsonObject);
        } catch (Exception err)
        {
        }
    }

    /**
     * VIP level 2 gives "vip_2", sent with the current user id like the other named events.
     */
    @SuppressLint("DefaultLocale")
    public void logVip(Integer level)
    {
        logEventWithCustomer(String.format("vip_%d",level));
    }

}
