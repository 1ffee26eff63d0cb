/*
 * Re-posts each of the four account results to the main looper before passing it on to the wrapped
 * UserCallBack, so the game handles login and logout on its UI thread.
 */
package com.calvero.client.inner.callback;

import android.os.Handler;
import android.os.Looper;

import com.calvero.client.api.callback.UserCallBack;

import org.json.JSONObject;

/**
 * Hands the channel's account results to the game's UserCallBack on the main thread.
 */
public class UserCallBackWrapper implements UserCallBack {
    /**
     * One Handler serves all four results, and its queue runs posts in order, so a login result
     * posted before a logout reaches the game first.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UserCallBack mCallBack;

    public UserCallBackWrapper(UserCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onLoginSuccess(int code, JSONObject userInfo) {
        // userInfo is handed over as the same object, not a copy.
        mHandler.post(() -> mCallBack.onLoginSuccess(code, userInfo));
    }

    @Override
    public void onLoginFail(int code, String msg, String channelName) {
        mHandler.post(() -> mCallBack.onLoginFail(code, msg, channelName));
    }

    @Override
    public void onLoginCancel(int code, String msg) {
        mHandler.post(() -> mCallBack.onLoginCancel(code, msg));
    }

    @Override
    public void onLogoutFinish(int code, String msg) {
        mHandler.post(() -> mCallBack.onLogoutFinish(code, msg));
    }
}
