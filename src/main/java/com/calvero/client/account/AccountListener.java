/*
 * Set through AccountManager.init; when it is unset, results are dropped.
 */
package com.calvero.client.account;

import response.TransformResponse;

/**
 * The results of AccountManager's login and logout.
 */
public interface AccountListener {

    /** response is the platform user, null when the platform server gave none. */
    void onLoginSuccess(TransformResponse response, String userId, String userName, String token);

    /**
     * 200 on success, 1300 on failure.
     */
    void onLogout(int code, String reason);

    void onLoginCancel();

    /**
     * 1100 for a failed SDK login, otherwise the transform request's state code.
     */
    void onLoginFail(int errorCode, String errorDesc);
}
