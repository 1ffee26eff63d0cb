/*
 * Receives push messages and new registration tokens from Firebase Cloud Messaging. Incoming
 * messages are only written to the debug log, and each new token goes into a shared static field
 * for other code to read.
 */
package com.dalrolia.sdk.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FIR_Tag";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The data payload and the notification part are checked separately, since a message may
        // carry either, both or neither.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Keeps only the most recent token; the field lives in memory, so the value is lost when
        // the process ends.
        SdkSettings.fcmToken = token;
    }

    private void storeToken(String token) {

    }
}
