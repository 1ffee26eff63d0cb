/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: whether the e-mail is asked for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only the e-mail flag; Play services also keeps scopes.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }

    final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }
}
