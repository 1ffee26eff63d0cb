/*
 * Stand-in for Google Sign-In's GoogleSignInClient, which cannot reach Google here. The sign-in
 * intent carries the account of this device and app (a stable id derived from the package name
 * and ANDROID_ID, and its e-mail when the options ask for it); the host hands it back as the
 * activity result. signOut forgets the account signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID = "account_id";
    static final String EXTRA_EMAIL = "account_email";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID account = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes(StandardCharsets.UTF_8));
        String id = String.valueOf(100000000000000000L + Math.floorMod(account.getLeastSignificantBits(), 100000000000000000L));
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_ID, id);
        if (options.email) {
            intent.putExtra(EXTRA_EMAIL, "player" + id.substring(id.length() - 8) + "@gmail.example");
        }
        return intent;
    }

    /**
     * Completes at once and only clears the in-memory account, with no call to Google, whose
     * signOut task completes later.
     */
    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
