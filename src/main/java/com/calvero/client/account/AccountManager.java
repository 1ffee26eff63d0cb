/*
 * Runs the login flow in two steps: GosuSdkCore's login dialog first, then a signed transform
 * request to the platform server that turns that login into the platform user. On success it keeps
 * that user in mUser, which getUid and getToken answer from, and keeps channelInfo, whose name
 * buildPlatUserInfo reads. One shared instance holds this state, and init must set the listener
 * before login or every result is dropped. logout clears the state first and then asks the Gosu
 * SDK.
 */
package com.calvero.client.account;

import android.app.Activity;
import android.content.Context;

import app.platform.LoginConfig;

import com.calvero.client.inner.SdkChannelInfo;
import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.Logger;
import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.LoginDialog;

import java.util.HashMap;

import org.json.JSONObject;

import params.RequestParams;
import response.TransformResponse;

/**
 * Logs the player in through the Gosu SDK and exchanges that login for the platform user on the
 * platform server; logs out through the Gosu SDK. Results go to the AccountListener.
 */
public class AccountManager {
    private static final String TAG = "[AccountManager]";
    private static final String TRANSFORM_PATH = "user/transform";
    private static AccountManager sInstance;

    public boolean isLogin = false;
    public SdkChannelInfo channelInfo;
    private TransformResponse mUser;
    /**
     * Receives every result; null until init runs.
     */
    private AccountListener mListener;

    /**
     * synchronized makes the lazy creation happen once, even when it is called from several
     * threads.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    public void init(Activity activity, AccountListener listener) {
        mListener = listener;
    }

    public void login(final Activity activity) {
        GosuSdkCore.getInstance().showLogin(new LoginDialog.LoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String userName, String accessToken) {
                // The second step runs only after the SDK login succeeds, using its user id, name
                // and token.
                transform(activity, userId, userName, accessToken);
            }

            @Override
            public void onError() {
                Logger.error(TAG, "Gosu login failed.");
                if (mListener != null) {
                    // 1100 marks a failed SDK login; no request is made.
                    mListener.onLoginFail(1100, "Login failed");
                }
            }
        });
    }

    private void transform(Context context, final String userId, final String userName, final String accessToken) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams.addBaseParams(params);
        RequestParams.addCommonParams(params);
        RequestParams.put(params, "loginType", LoginConfig.LOGIN_TYPE_EIGHTEEN);
        RequestParams.put(params, "thirdId", userId);
        RequestParams.put(params, "thirdName", userName);
        RequestParams.put(params, "thirdToken", accessToken);
        // Signing comes after every other put, so it is given the complete parameter map.
        RequestParams.sign(params);
        new HttpClient().post(TRANSFORM_PATH, params, new HttpCallback(context) {
            @Override
            protected void onSuccess(JSONObject data) {
                // Null data still counts as success, and the listener then gets a null response.
                mUser = data == null ? null : new TransformResponse(data);
                // Replaces any earlier channelInfo, so buildPlatUserInfo reports the latest name.
                channelInfo = new SdkChannelInfo(userName);
                if (mListener != null) {
                    mListener.onLoginSuccess(mUser, userId, userName, accessToken);
                }
            }

            @Override
            public void onFailure(int stateCode, String message) {
                // The base handling runs before the listener hears of the failure.
                super.onFailure(stateCode, message);
                if (mListener != null) {
                    mListener.onLoginFail(stateCode, message);
                }
            }
        });
    }

    public void logout(Activity activity) {
        // Local state is cleared before the SDK answers, so it stays cleared even when the logout
        // fails.
        mUser = null;
        channelInfo = null;
        isLogin = false;
        GosuSdkCore.getInstance().logOut(new LoginDialog.LogOutCallback() {
            @Override
            public void onLogOut() {
                if (mListener != null) {
                    mListener.onLogout(200, "Success.");
                }
            }

            @Override
            public void onLogOutFailed() {
                if (mListener != null) {
                    mListener.onLogout(1300, "Logout failed");
                }
            }
        });
    }

    /** The platform user's uid, 0 when no one is logged in. */
    public long getUid() {
        return mUser == null ? 0 : mUser.getUid();
    }

    /** The platform user's token, "" when no one is logged in. */
    public String getToken() {
        return mUser == null ? "" : mUser.getToken();
    }

    /** The platform user as the game gets it. */
    public String buildPlatUserInfo(TransformResponse response, String userId) {
        // response must not be null, since its getters are called directly; check what
        // onLoginSuccess passed before calling this.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "uid", response.getUid());
        JsonUtil.put(jo, "cpUid", response.getCpUid());
        JsonUtil.put(jo, "token", response.getToken());
        JsonUtil.put(jo, "thirdId", userId);
        // Falls back to "" once logout has cleared channelInfo.
        JsonUtil.put(jo, "thirdName", channelInfo == null ? "" : channelInfo.getThirdName());
        JsonUtil.put(jo, "loginType", LoginConfig.LOGIN_TYPE_EIGHTEEN);
        return jo.toString();
    }
}
