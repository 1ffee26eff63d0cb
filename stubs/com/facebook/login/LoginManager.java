/*
 * Stand-in for the Facebook SDK's LoginManager, which cannot reach Facebook here. logIn signs in the
 * user of this device and app at once: a stable user id and token derived from the package name and
 * the device's ANDROID_ID, granted the permissions asked for. The token becomes the current one and
 * goes to the registered callback; logOut clears it.
 */
package com.facebook.login;

import android.content.Context;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored here; the SDK's LoginManager registers with it to receive the
     * login activity's result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Context context, Collection<String> permissions) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID user = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes(StandardCharsets.UTF_8));
        String userId = String.valueOf(1000000000000000L + Math.floorMod(user.getMostSignificantBits(), 1000000000000000L));
        String token = "EAA" + UUID.nameUUIDFromBytes(("token/" + userId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        AccessToken accessToken = new AccessToken(token, userId, new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    /**
     * Clears only the token here; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
