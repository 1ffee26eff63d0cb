/*
 * Receives Firebase Cloud Messaging callbacks in a service: incoming messages are logged and
 * passed to FirebaseManager for display, and refreshed tokens are registered with Airbridge. Both
 * paths use the shared singletons, so a dialog appears only if FirebaseManager was initialised
 * with an activity.
 */
package com.dalrolia.gstracking;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    private void logTaskDone() {
        Log.d(TAG, "Short lived task is done.");
    }
    private void registerToken(String token) {
        AirbridgeTracker.getInstance().registerPushToken(token);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // FirebaseManager catches its own errors, so the notification body below is still logged.
        FirebaseManager.getInstance().handlePushMessage(remoteMessage);
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Sends each refreshed token to Airbridge, in addition to the token AnalyticsManager
        // registers during init.
        registerToken(token);
    }

}
