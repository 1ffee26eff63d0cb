/*
 * Wraps Firebase Analytics and Firebase Cloud Messaging for one activity held in a shared
 * instance. init stores the activity, gets the FirebaseAnalytics instance and registers the
 * notification permission launcher; the logging methods need that state and drop their event
 * without it. Incoming pushes reach handlePushMessage from the messaging service, which skips
 * Airbridge uninstall-tracking pushes and shows any notification body in an alert dialog on the
 * activity's UI thread. Static helpers subscribe or unsubscribe topics and report through
 * TopicCallback, and fetchToken hands the current FCM token to a TokenCallback.
 */
package com.dalrolia.gstracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile FirebaseManager instance;
    /**
     * Null until init, so logCheckout, logLogin and logCharged throw a NullPointerException before
     * then and drop the event in their catch.
     */
    private FirebaseAnalytics analytics;
    /**
     * Context for the push dialog and the permission check, and the thread target for
     * runOnUiThread; logEvent and logEventJson refuse to log while it is null.
     */
    Activity activity;
    /**
     * Stays null unless init ran with an AppCompatActivity early enough in its lifecycle.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Receives the FCM registration token; fetchToken calls it only when the fetch succeeded.
     */
    public interface TokenCallback {
        void onToken(String token);
    }
    /**
     * Subscription runs asynchronously: onSuccess2 or onError fires later when the task completes,
     * and onError may receive null because getMessage can be null.
     */
    public static void subscribeTopic(String topicName, TopicCallback listener)
    {
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topicName).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        listener.onSuccess2("Subscribe Topic Success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(e.getMessage());
                    }
                });
    }
    /**
     * Mirror of subscribeTopic for leaving a topic, with its own success text.
     */
    public static void unsubscribeTopic(String topicName, TopicCallback listener)
    {
        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicName).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        listener.onSuccess2("UnSubscribe Topic Success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(e.getMessage());
                    }
                });
    }
    /**
     * Callback for a push message body; notificationListener implements it to show a dialog.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }
    /**
     * onSuccess2 gets a fixed confirmation text, onError the failure message.
     */
    public interface TopicCallback {
        void onSuccess2(String message);

        void onError(String message);
    }
    /**
     * Shows a non-null push body as a dialog with one negative button that cancels it. The dialog
     * is built on the UI thread through runOnUiThread; a null activity throws before that, and
     * handlePushMessage catches it.
     */
    MessageCallback notificationListener = new MessageCallback() {
        @Override
        public void onMessage(String message) {
            Log.d("Firebase Notification",message);
            if(message != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors while building or showing the dialog, such as a finishing
                        // activity rejecting the window, are only logged.
                        try {
                            AlertDialog.Builder notifDialog = new AlertDialog.Builder(activity);
                                notifDialog.setMessage(message);
                                notifDialog.setTitle("Thông báo!");
                                notifDialog.setNegativeButton("Đóng", (d, w) -> cancelDialog(d, w));
                                notifDialog.create().show();

                        } catch (Exception err)
                        {
                          if(err.getMessage()!=null) {
                              Log.d("ERROR", err.getMessage());
                          }
                        }

                    }
                });
            }
        }
    };

    /**
     * From API 33 posting notifications needs a runtime permission; on older versions nothing is
     * asked. The request is launched only when the permission is missing and Android suggests no
     * rationale, and it relies on the launcher registered in init.
     */
    @SuppressLint("MissingPermission")
    private void requestNotificationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Kiểm tra xem quyền đã được cấp hay chưa
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {

            } else {
                // Kiểm tra xem ứng dụng có cần giải thích lý do yêu cầu quyền hay không

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {

                } else {
                    // Yêu cầu quyền
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }
    /**
     * registerForActivityResult needs an AppCompatActivity and must run before the activity
     * reaches STARTED, so init has to be called that early. A plain Activity fails the cast, the
     * exception is dropped and permissionLauncher stays null; casting null yields null, hence the
     * explicit check.
     */
    private void registerPermissionLauncher()
    {
        try {

            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if(appCompatActivity == null) throw new  Exception("NULL");
            permissionLauncher = appCompatActivity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                onPermissionResult(isGranted);
            });
        } catch (Exception err)
        {
        }
    }
    private static void onPermissionResult(Boolean isGranted)
    {
        if (isGranted) {

        } else {

        }
    }
    /**
     * Dismisses the push dialog; the button id is not used.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }
    /**
     * Double-checked locking with a volatile field gives one shared instance.
     */
    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }
    /**
     * Pushes carrying the airbridge-uninstall-tracking data key return early and never show a
     * dialog, and pushes without a notification part show nothing either. Any exception, including
     * a null activity inside the listener, is logged under FirebasePushError.
     */
    public void handlePushMessage(RemoteMessage remoteMessage)
    {
        try {
            Map<String,String> dataPush = remoteMessage.getData();
            if (dataPush.containsKey("airbridge-uninstall-tracking")) return;
            if(remoteMessage.getNotification() != null) {
                notificationListener.onMessage(remoteMessage.getNotification().getBody());
            }

        } catch (Exception err) {
            Log.d("FirebasePushError",err.getMessage() != null ? err.getMessage() : "");
        }
    }
    /**
     * On failure only a warning is logged and the listener is never called, so callers must not
     * wait on it to learn that the fetch ended.
     */
    public void fetchToken(TokenCallback listener) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseManager", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log it
                        Log.d("FirebaseManager", "FCM Registration token: " + token);

                        listener.onToken(token);
                    }
                });

    }

    /**
     * Order matters: the activity must be set before registerPermissionLauncher casts it, and
     * analytics before any logging call.
     */
    public void init(Activity a) {
        this.activity = a;
        analytics = FirebaseAnalytics.getInstance(a);
        registerPermissionLauncher();
    }

    /**
     * Copies each key of a JSON object string into the bundle as a string: "{\"score\":10}" logs
     * score = "10". Malformed JSON logs the event with an empty bundle, and a failure midway keeps
     * the keys copied so far.
     */
    public void logEvent(String eventName, String eventValues) {
        try {
            if (activity == null) throw new Exception("Vui lòng khởi tạo Firebase Activity");

            Bundle eventBundle = new Bundle();

            try {
                JSONObject jsonObj = new JSONObject(eventValues);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventBundle.putString(key,jsonObj.getString(key));
                }
            } catch (Exception err)
            {
            }
            analytics.logEvent(eventName,eventBundle);
        } catch (Exception err){
            Log.d("FirebaseManager",err.getMessage() != null ? err.getMessage() : "");
        }

    }
    /**
     * Same copying for an already parsed object; a null eventValues throws inside the inner catch,
     * and the event is logged without parameters.
     */
    public void logEventJson(String eventName, JSONObject eventValues) {
        try {
            if (activity == null) throw new Exception("Vui lòng khởi tạo Firebase Activity");
            Bundle eventBundle = new Bundle();

            try {
                Iterator<String> keys = eventValues.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventBundle.putString(key,eventValues.getString(key));
                }
            } catch (Exception err)
            {
            }
            analytics.logEvent(eventName,eventBundle);
        } catch (Exception err){
            Log.d("FirebaseManager",err.getMessage() != null ? err.getMessage() : "");
        }

    }

    /**
     * Uses Firebase's standard item id, item name, price and currency keys under a custom
     * "checkout" event name; the price stays the caller's string.
     */
    public void logCheckout(String itemId, String itemName, String price, String currency, String customerId) {
        try {
            Bundle eventValues = new Bundle();
            eventValues.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            eventValues.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            eventValues.putString(FirebaseAnalytics.Param.PRICE, price);
            eventValues.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            eventValues.putString("customerId", customerId);
            analytics.logEvent("checkout", eventValues);
        } catch (Exception err)
        {
        }
    }

    /**
     * setUserId runs first so this login event and later events carry the customer id.
     */
    public void logLogin(String customerId, String username, String email) {
        try {
            analytics.setUserId(customerId);
            Bundle eventValues = new Bundle();
            eventValues.putString("customerId", customerId);
            eventValues.putString("username",username);
            eventValues.putString("email",email);
            analytics.logEvent(FirebaseAnalytics.Event.LOGIN, eventValues);
        } catch (Exception err)
        {
        }
    }

    /**
     * Same parameters as logCheckout under the event name "charged".
     */
    public void logCharged(String itemId, String itemName, String price, String currency, String customerId) {
        try {
            Bundle eventValues = new Bundle();
            eventValues.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            eventValues.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            eventValues.putString(FirebaseAnalytics.Param.PRICE, price);
            eventValues.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            eventValues.putString("customerId", customerId);
            analytics.logEvent("charged", eventValues);
        } catch (Exception err)
        {
        }
    }
}
