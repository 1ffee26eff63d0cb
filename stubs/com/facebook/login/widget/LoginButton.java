/*
 * Stand-in for the Facebook SDK's LoginButton: a plain Button holding the permissions and the
 * callback; a click logs in through the LoginManager stand-in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private final List<String> permissions = new ArrayList<>();
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void setAuthType(String authType) {
        // Every permission asked for is granted, so asking again changes nothing.
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * Always logs in here, even with a current token; the SDK's LoginButton offers to log out
     * instead.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, callback);
        loginManager.logIn(getContext(), permissions);
        return true;
    }
}
