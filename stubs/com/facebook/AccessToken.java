/*
 * Stand-in for the Facebook SDK's AccessToken, which cannot be had here: the token of the user that
 * the LoginManager stand-in signed in, with the permissions granted, kept as the current token
 * until logOut or setCurrentAccessToken(null).
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * True whenever a token is set; the Facebook SDK also requires it to be unexpired, and tokens
     * here carry no expiry.
     */
    public static boolean isCurrentAccessTokenActive() {
        return getCurrentAccessToken() != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
