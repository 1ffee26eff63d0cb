/*
 * The listener that AbstractChannel.setUserCallBack installs for login and logout outcomes; a
 * failed login also names the channel it failed on.
 */
package com.calvero.client.api.callback;

import org.json.JSONObject;

public interface UserCallBack {

    /** userInfo is the platform user: uid, cpUid, token, thirdId, thirdName and loginType. */
    void onLoginSuccess(int code, JSONObject userInfo);

    void onLoginFail(int code, String msg, String channelName);

    void onLoginCancel(int code, String msg);

    void onLogoutFinish(int code, String msg);
}
