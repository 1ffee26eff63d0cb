/*
 * Shows a modal login chooser with four ways in: Facebook, Google, an ID account and guest play.
 * Each provider result is turned into a stored access token. Every successful path ends the same
 * way: a server call returns an access token, GosuSDKUtils saves it, and onLoginSuccess starts
 * PostLoginTask, which fetches the profile, fills SdkSettings and replaces this dialog with
 * UserInfoDialog. The host Activity must forward its onActivityResult to handleActivityResult,
 * because both the Google sign-in intent and the Facebook CallbackManager rely on it. The Context
 * must be an Activity, since many steps cast it to post work to the UI thread or to start the
 * Google intent.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dalrolia.gstracking.AnalyticsManager;
import com.dalrolia.sdk.LoginDialog.LoginCallback;
import com.dalrolia.sdk.LoginDialog.LogOutCallback;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.object.DebouncedClickListener;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.HttpUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog whose fields hold the views made by buildLayout, the two provider clients, and the
 * profile reply that PostLoginTask shares between its background and main-thread halves.
 * SdkSettings.initialized is set by each start method, true for guest and false otherwise, and is
 * later persisted as the guest flag.
 */
public class LoginDialog2 extends Dialog {
    private LinearLayout rootLayout;
    private TextView titleText;
    private Button guestButton;
    private Button facebookButton;
    private Button idButton;
    /**
     * This library button is never added to rootLayout. startFacebookLogin clicks it in code, so
     * the library's login flow runs behind the custom-styled facebookButton.
     */
    LoginButton facebookLoginButton;
    /**
     * Receives activity results from handleActivityResult and routes them to the callback
     * registered on facebookLoginButton; without that forwarding the Facebook callback never
     * fires.
     */
    CallbackManager callbackManager = null;
    private GoogleSignInClient googleClient;
    private Context context;
    /**
     * Passed on unchanged to LoginDialog, UserInfoDialog and GosuSdkCore.showLogin, and told
     * onError when a guest reply or the profile reply cannot be parsed.
     */
    private LoginCallback listener;
    /**
     * Written by doInBackground on a pool thread and read by onPostExecute on the main thread. Its
     * empty start value means an empty profile reply falls into the error branch of onPostExecute.
     */
    private String serverResponse = "";
    /**
     * Both sizes are set by setDialogSize and must be set before buildLayout, because every view
     * size in the layout is derived from them.
     */
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Order matters here: requestWindowFeature comes before setContentView, the Facebook callback
     * is registered before any click can reach it, and setDialogSize runs before buildLayout so
     * the layout reads real sizes.
     */
    public LoginDialog2(Context context, LoginCallback callback) {
        super(context);
        this.context = context;
        this.listener = callback;
        // Runs on every construction of the dialog, not on each show, so recreating the dialog
        // logs again.
        AnalyticsManager.getInstance().logVerifyInstall();
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // An alpha of 0 makes the window background fully transparent, so only the rounded
        // drawable of rootLayout is visible.
        ColorDrawable backgroundColor = new ColorDrawable(Color.WHITE);
        backgroundColor.setAlpha(0);
        getWindow().setBackgroundDrawable(backgroundColor);

        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = new LoginButton(this.context);
        // The "rerequest" auth type asks the user again for permissions declined earlier, such as
        // email.
        facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
        facebookLoginButton.setAuthType("rerequest");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The static current token is checked rather than loginResult. When it exists, the
                // profile request continues the flow; when it does not, an alert is shown in
                // English or Vietnamese and nothing else happens.
                if (AccessToken.getCurrentAccessToken() != null) {
                    GosuSdkCore.instance.showLoading(context, false);
                    requestFacebookProfile(AccessToken.getCurrentAccessToken());
                    return;
                }
                if (GosuSDKUtils.isEnglishLanguage()) {
                    GosuSdkCore.instance.showAlert("Error!", "Can't login with facebook.");
                    return;
                }
                GosuSdkCore.instance.showAlert("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook.");
            }

            @Override
            public void onCancel() {
                GosuSdkCore.instance.showLoading(context, false);
            }

            @Override
            public void onError(FacebookException e) {
                // The library's error message is appended to the alert text in both languages, and
                // the loading indicator is hidden first.
                GosuSdkCore.instance.showLoading(context, false);
                Log.e("FacebookException", e.toString());
                String msg = "Không thể đăng nhập bằng tài khoản facebook. " + e.getMessage();
                if (GosuSDKUtils.isEnglishLanguage()) {
                    msg = "Can't login with facebook. " + e.getMessage();
                    GosuSdkCore.instance.showAlert("Error!", msg);
                    return;
                }
                GosuSdkCore.instance.showAlert("Thông báo!", msg);
            }
        });

        // Sizes come from the screen dimensions cached in SdkSettings, not from the window.
        setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);

        buildLayout();
        setContentView(rootLayout);

        // Consume the back key so the dialog cannot be closed with it
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        // Together with the key listener above, this leaves the login buttons as the only way out
        // of the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * getResult(ApiException.class) throws the sign-in failure instead of returning it, so a
     * success goes straight to loginGoogleOnServer and every failure lands in the catch.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            loginGoogleOnServer(completedTask.getResult(ApiException.class));
        } catch (ApiException e) {
            e.printStackTrace();
            // 12501: the user cancelled the sign-in
            if (e.getStatusCode() != 12501) {
                // Any status other than the one excluded above shows a language-specific alert;
                // the excluded status is only printed.
                if (GosuSDKUtils.isEnglishLanguage()) {
                    GosuSdkCore.instance.showAlert("Error!", "Can't sigin with Google, please try again.");
                    return;
                }
                GosuSdkCore.instance.showAlert("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
            }
        }
    }

    /**
     * A cached last-signed-in account is reused without showing any UI. Otherwise a client asking
     * for the email scope is built, because loginGoogleOnServer rejects accounts without an email.
     * The result returns to the Activity under SdkSettings.requestCodeLink and must be forwarded
     * to handleActivityResult.
     */
    private void startGoogleSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.context);
        if (account != null) {
            loginGoogleOnServer(account);
            return;
        }
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // The client is kept in a field, but only its sign-in intent is used here.
        this.googleClient = GoogleSignIn.getClient(this.context, signInOptions);
        ((Activity) this.context).startActivityForResult(this.googleClient.getSignInIntent(), SdkSettings.requestCodeLink);
    }

    /**
     * Clears the guest flag so PostLoginTask later persists a non-guest login. With no current
     * Facebook token, the hidden LoginButton is clicked and the result comes back through the
     * registered callback. With a token, the login UI is skipped and the profile is requested
     * directly.
     */
    private void startFacebookLogin() {
        SdkSettings.initialized = false;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                if (AccessToken.getCurrentAccessToken() == null) {
                    facebookLoginButton.performClick();
                } else {
                    requestFacebookProfile(AccessToken.getCurrentAccessToken());
                }
            }
        });
    }

    /**
     * Clears the guest flag like the Facebook path, then starts sign-in on the UI thread because
     * it may launch an intent.
     */
    private void startGoogleLogin() {
        SdkSettings.initialized = false;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                startGoogleSignIn();
            }
        });
    }

    /**
     * Dismisses this dialog before showing LoginDialog with the same listener, so the ID dialog
     * reports the final outcome to the caller.
     */
    private void showIdLogin() {
        dismiss();
        SdkSettings.initialized = false;
        new LoginDialog(this.context, this.listener).show();
    }

    /**
     * Sets the guest flag to true. loginAsGuest saves it with the token, and PostLoginTask saves
     * it again from SdkSettings.initialized.
     */
    private void startGuestLogin() {
        SdkSettings.initialized = true;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                loginAsGuest();
            }
        });
    }

    /**
     * Posts the guest parameters to playNowUrl with request type 2. A transport error only hides
     * loading and shows an alert; listener is not told.
     */
    private void loginAsGuest() {

        new HttpRequestTask(new RequestCallback() {
            public void onStart(int requestType) {
                GosuSdkCore.instance.showLoading(context, true);
            }

            public void onSuccess(int requestType, String response) {
                // A response equal to "-7" hides the loading indicator and is reported as an
                // error. Otherwise the token and the guest flag are stored before onLoginSuccess,
                // and the loading indicator stays on until PostLoginTask hides it.
                if (!response.equals("-7")) {
                    try {
                        String accessToken = new JSONObject(response).getString("access_token");
                        GosuSDKUtils.saveAccessToken(context, accessToken);
                        GosuSDKUtils.saveGuestFlag(context, SdkSettings.initialized);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                onLoginSuccess();
                            }
                        });
                    } catch (JSONException e) {
                        listener.onError();
                        GosuSdkCore.instance.showLoading(context, false);
                    }
                } else {
                    listener.onError();
                    GosuSdkCore.instance.showLoading(context, false);
                }
            }

            public void onError(int i, String errorMessage) {
                GosuSdkCore.instance.showLoading(context, false);
                if (GosuSDKUtils.isEnglishLanguage()) {
                    GosuSdkCore.instance.showAlert("Error!", "Play as guest fail, please try again.");
                    return;
                }
                GosuSdkCore.instance.showAlert("Thông báo!", "Lỗi chơi ngay, vui lòng thử lại.");
            }
        }).queuePost(2, APIGateway.playNowUrl, GosuSDKUtils.buildGuestLoginParams(context));
    }

    /**
     * Every failure here logs out: an invalid or timed-out token, unparsable JSON, any other
     * exception, or a request error. Once logged out, this login dialog is shown again. A
     * valid response supplies a new access token that replaces the stored one.
     */
    private void validateSavedSession() {
        // Posts the stored token to refreshToken with request type 3. Loading is hidden as soon as
        // any reply arrives, before the reply is checked.
        new HttpRequestTask(new RequestCallback() {
            public void onStart(int requestType) {
                GosuSdkCore.instance.showLoading(context, true);
            }

            public void onSuccess(int requestType, String response) {
                GosuSdkCore.instance.showLoading(context, false);
                try {
                    // This is a plain substring test, so either marker anywhere in the body
                    // triggers logout, even inside otherwise valid JSON.
                    if (response.contains("invalid_token") || response.contains("time_out")) {
                        GosuSdkCore.instance.logOut(new LogOutCallback() {
                            public void onLogOut() {
                                show();
                            }

                            public void onLogOutFailed() {
                            }
                        });
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(response);
                    String accessToken = jsonObj.getString("access_token");
                    // Only the token is saved here. The guest flag is not touched, and
                    // PostLoginTask later writes whatever SdkSettings.initialized currently holds.
                    GosuSDKUtils.saveAccessToken(context, accessToken);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            onLoginSuccess();
                        }
                    });
                } catch (JSONException e) {
                    GosuSdkCore.instance.logOut(new LogOutCallback() {
                        public void onLogOut() {
                            show();
                        }

                        public void onLogOutFailed() {
                        }
                    });
                } catch (Exception e) {
                    GosuSdkCore.instance.logOut(new LogOutCallback() {
                        public void onLogOut() {
                            show();
                        }

                        public void onLogOutFailed() {
                        }
                    });
                }
            }

            public void onError(int i, String errorMessage) {
                GosuSdkCore.instance.showLoading(context, false);
                GosuSdkCore.instance.logOut(new LogOutCallback() {
                    public void onLogOut() {
                        show();
                    }

                    public void onLogOutFailed() {
                    }
                });
            }
        }).queuePost(3, APIGateway.refreshToken, GosuSDKUtils.buildAccessTokenParams(context));
    }

    /**
     * fbUserData is the encoded profile built in requestFacebookProfile. It is posted with request
     * type 0 to checkFbLoginUrl after buildFacebookCheckParams wraps it. On success the loading
     * indicator stays on until PostLoginTask hides it.
     */
    private void loginFacebookOnServer(String fbUserData) {

        new HttpRequestTask(new RequestCallback() {

            public void onStart(int requestType) {
                GosuSdkCore.instance.showLoading(context, true);
            }

            public void onSuccess(int requestType, String response) {
                try {
                    // A null reply or "-1" in any letter case is treated as a rejection, with no
                    // JSON parsing attempted.
                    if (response == null || response.equalsIgnoreCase("-1")) {
                        GosuSdkCore.instance.showLoading(context, false);
                        String errorMessage = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                        if (GosuSDKUtils.isEnglishLanguage()) {
                            errorMessage = "Can't login Facebook account on server ID.";
                            GosuSdkCore.instance.showAlert("Error!", errorMessage);
                            return;
                        }
                        GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                        return;
                    }

                    // A reply without an access_token key throws JSONException and reaches the
                    // same alert in the catch below.
                    String accessToken = new JSONObject(response).getString("access_token");
                    // org.json returns the text "null" when the key holds a JSON null, so that
                    // literal is treated like an empty token.
                    if (accessToken.equals("null") || accessToken.length() <= 0) {
                        GosuSdkCore.instance.showLoading(context, false);
                        String errorMessage = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                        if (GosuSDKUtils.isEnglishLanguage()) {
                            errorMessage = "Can't login Facebook account on server ID.";
                            GosuSdkCore.instance.showAlert("Error!", errorMessage);
                            return;
                        }
                        GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                        return;
                    }

                    GosuSDKUtils.saveAccessToken(context, accessToken);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            onLoginSuccess();
                        }
                    });
                } catch (JSONException e) {
                    GosuSdkCore.instance.showLoading(context, false);
                    String errorMessage = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                    if (GosuSDKUtils.isEnglishLanguage()) {
                        errorMessage = "Can't login Facebook account on server ID.";
                        GosuSdkCore.instance.showAlert("Error!", errorMessage);
                        return;
                    }
                    GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                }
            }

            public void onError(int i, String errorMessage) {
                GosuSdkCore.instance.showLoading(context, false);
                String errorMessage2 = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                if (GosuSDKUtils.isEnglishLanguage()) {
                    errorMessage2 = "Can't login Facebook account on server ID.";
                    GosuSdkCore.instance.showAlert("Error!", errorMessage2);
                    return;
                }
                GosuSdkCore.instance.showAlert("Thông báo!", errorMessage2);
            }
        }).queuePost(0, APIGateway.checkFbLoginUrl, GosuSDKUtils.buildFacebookCheckParams(fbUserData, context));
    }

    /**
     * Requires a non-empty email before any network call. The check is a GET to checkGgLoginUrl
     * with the signed email parameters appended to the URL, an empty body and a JSON content type,
     * using request type 1.
     */
    private void loginGoogleOnServer(GoogleSignInAccount account) {

        String email = account.getEmail();
        if (email == null || email.length() == 0) {
            String errorMessage = "Can't sigin with Google, please try again.";
            // The English branch reuses errorMessage, and the other branch passes its Vietnamese
            // text directly.
            if (GosuSDKUtils.isEnglishLanguage()) {
                GosuSdkCore.instance.showAlert("Error!", errorMessage);
                return;
            }
            GosuSdkCore.instance.showAlert("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
            return;
        }
        HttpRequestTask task = new HttpRequestTask(new RequestCallback() {
            @Override
            public void onStart(int i) {
                GosuSdkCore.instance.showLoading(context, true);
            }

            @Override
            public void onSuccess(int i, String response) {
                // Unlike the Facebook and guest paths, loading is hidden here at once;
                // PostLoginTask hides it again later.
                GosuSdkCore.instance.showLoading(context, false);
                try {
                    JSONObject json = new JSONObject(response);
                    // Both reads throw if their key is missing, so a reply without "message" goes
                    // to the catch even when code is 1.
                    int code = json.getInt("code");
                    String error = json.getString("message");
                    // Only code 1 counts as success, and the token is read from the nested "data"
                    // object. An empty or "null" token shows the server message with " -
                    // access_token null" appended.
                    if (code == 1) {
                        String access_token = json.getJSONObject("data").getString("access_token");
                        if (access_token == null || access_token.equals("null") || access_token.length() == 0) {
                            error += " - access_token null";
                            GosuSdkCore.instance.showAlert("Error", error);
                            return;
                        } else {
                            GosuSDKUtils.saveAccessToken(context, access_token);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLoginSuccess();
                                }
                            });
                            return;
                        }
                    }

                    // Any other code shows the server message under a title built from the code.
                    // For example, code 3 with message "Blocked" shows "Error 3" and "Blocked".
                    GosuSdkCore.instance.showAlert("Error " + code, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    GosuSdkCore.instance.showLoading(context, false);
                    String errorMessage = "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.";
                    if (GosuSDKUtils.isEnglishLanguage()) {
                        errorMessage = "Can't login Google account on server ID.";
                        GosuSdkCore.instance.showAlert("Error!", errorMessage);
                        return;
                    }
                    GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                }
            }

            @Override
            public void onError(int i, String errorMessage) {
                GosuSdkCore.instance.showLoading(context, false);
                String errorMessage2 = "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.";
                if (GosuSDKUtils.isEnglishLanguage()) {
                    errorMessage2 = "Can't login Google account on server ID.";
                    GosuSdkCore.instance.showAlert("Error!", errorMessage2);
                    return;
                }
                GosuSdkCore.instance.showAlert("Thông báo!", errorMessage2);
            }
        });
        task.setContentType("application/json");
        task.queueGet(1, APIGateway.checkGgLoginUrl + GosuSDKUtils.buildUsernameSignedParams(email, this.context), "");
    }

    /**
     * Requests the signed-in user's own Graph profile. A null object or any exception while
     * encoding leads to the same language-specific "can't get data" alert, and nothing is posted
     * to the server.
     */
    private void requestFacebookProfile(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                // The profile JSON is URL-encoded as UTF-8, then Base64-encoded
                                // with Base64.DEFAULT, which inserts line breaks.
                                // The result is passed through buildFacebookCheckParams before posting.
                                String userData = Base64.encodeToString(URLEncoder.encode(object.toString(), "UTF-8").getBytes(), Base64.DEFAULT);
                                loginFacebookOnServer(userData);
                                return;
                            }
                            String errorMessage = "Không thể truy cập thông tin tài khoản Facebook.";
                            if (GosuSDKUtils.isEnglishLanguage()) {
                                errorMessage = "Can't get Facebook data.";
                                GosuSdkCore.instance.showAlert("Error!", errorMessage);
                                return;
                            }
                            GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                        } catch (Exception e) {
                            String errorMessage = "Không thể truy cập thông tin tài khoản Facebook.";
                            if (GosuSDKUtils.isEnglishLanguage()) {
                                errorMessage = "Can't get Facebook data.";
                                GosuSdkCore.instance.showAlert("Error!", errorMessage);
                                return;
                            }
                            GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                        }

                    }
                });

        Bundle parameters = new Bundle();
        // The whole returned JSON object is forwarded, so changing this field list changes the
        // payload the server receives.
        parameters.putString("fields", "id,name,email,token_for_business,ids_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * When notified, reruns the post-login profile fetch on the main thread and ignores the string
     * it receives.
     */
    private ReloadNotifier.ReloadListener reloadListener = new ReloadNotifier.ReloadListener() {

        @Override
        public void onReload(String s) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    onLoginSuccess();
                }
            });
        }
    };

    /**
     * Uses the thread pool executor so the fetch does not queue behind other AsyncTasks on the
     * serial executor. listener is the single parameter, and doInBackground hands it straight
     * back.
     */
    private void onLoginSuccess() {
        PostLoginTask task = new PostLoginTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    /**
     * All three generic slots are LoginCallback and no progress is published. The profile reply
     * travels through the serverResponse field because the result slot carries the callback.
     */
    private class PostLoginTask extends AsyncTask<LoginCallback, LoginCallback, LoginCallback> {
        @Override
        protected LoginCallback doInBackground(LoginCallback... params) {
            // This is a blocking request, which is why it runs in doInBackground and not on the
            // main thread.
            serverResponse = HttpUtils.sendRequest(APIGateway.profileUrl, GosuSDKUtils.buildVersionParams(context), "text/plain; charset=utf-8");
            return params[0];
        }

        @Override
        protected void onPostExecute(LoginCallback callback) {
            // Hides the loading indicator that the login paths left on, whatever the outcome.
            GosuSdkCore.instance.showLoading(context, false);

            if (serverResponse.length() > 0) {
                final Activity activity = (Activity) context;

                // Same substring test as validateSavedSession. Here only a failed logout reopens
                // login, through GosuSdkCore.showLogin with the same listener.
                if (serverResponse.contains("invalid_token") || serverResponse.contains("time_out")) {
                    GosuSdkCore.instance.logOut(new LogOutCallback() {
                        public void onLogOut() {
                        }

                        public void onLogOutFailed() {
                            GosuSdkCore.instance.showLogin(listener);
                        }
                    });
                } else {
                    try {
                        JSONObject serverData = new JSONObject(serverResponse);
                        // Fields are assigned in order and getString or getInt throw on a missing
                        // key. A reply lacking SmsStatus therefore leaves UserID and UserName
                        // already in SdkSettings while nothing is persisted.
                        SdkSettings.currentUserId = serverData.getString("UserID");
                        SdkSettings.lastUrl = serverData.getString("UserName");
                        SdkSettings.smsStatus = serverData.getInt("SmsStatus");
                        // The logon flag, guest flag and user name are all persisted only after
                        // the three profile reads have succeeded.
                        SdkSettings.loggingEnabled = true;
                        GosuSDKUtils.saveLogonFlag(context, SdkSettings.loggingEnabled);
                        GosuSDKUtils.saveGuestFlag(context, SdkSettings.initialized);
                        GosuSDKUtils.saveUserName(context, SdkSettings.lastUrl);

                        // onPostExecute already runs on the main thread, so runOnUiThread runs
                        // this at once. The dialog is dismissed and UserInfoDialog is shown before
                        // the dismiss call below.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dismiss();
                                SdkSettings.analyticsEnabled = true;
                                new UserInfoDialog(context, listener).show();
                            }
                        });
                        dismiss();
                    } catch (JSONException e) {
                        listener.onError();
                        GosuSdkCore.instance.showAlert("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
                    }
                }

                // The app-open report is sent whenever the reply is non-empty, including the
                // invalid-token and parse-failure branches.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new GosuApiClient(context).reportAppOpen("", "", "");
                    }
                });
            } else {
                // With an empty reply only an alert is shown; listener is not told and the dialog
                // stays as it is.
                String errorMessage = "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.";
                if (GosuSDKUtils.isEnglishLanguage()) {
                    errorMessage = "Can't process data on SDK.";
                    GosuSdkCore.instance.showAlert("Fail!", errorMessage);
                } else {
                    GosuSdkCore.instance.showAlert("Thông báo!", errorMessage);
                }
            }
            super.onPostExecute(callback);
        }
    }

    /**
     * Any stored token, even one that has expired, sends the call to validateSavedSession instead
     * of toggling, and the dialog only reappears if that check logs out. Only with no stored token
     * does this show a hidden dialog or dismiss a visible one.
     */
    public void toggle() {
        String status = isShowing() ? "hien thi" : "chua hien thi";
        Log.d("ORIN: ", status);
        if (GosuSDKUtils.getAccessToken(context).length() > 0) {
            validateSavedSession();
            return;
        }

        if (!isShowing()) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * Always produces a square. On a tablet the side is half the shorter screen edge plus 60 dp.
     * On a phone it is width minus 60 dp in portrait, or height minus 30 dp in landscape. For a
     * 1080x1920 phone where 60 dp is 180 px, the side is 900; for 1920x1080 where 30 dp is 90 px,
     * it is 990.
     */
    public void setDialogSize(int initialWidth, int initialHeight) {
        if (GosuSDKUtils.isTablet(context)) {
            int defaultBaseline = Math.min(initialWidth, initialHeight);
            dialogWidth = (defaultBaseline / 2) + ((int) UiUtils.dpToPx(60, context));
        } else {
            if (initialWidth < initialHeight) {
                dialogWidth = initialWidth - ((int) UiUtils.dpToPx(60, context));
            } else {
                dialogWidth = initialHeight - ((int) UiUtils.dpToPx(30, context));
            }
        }
        dialogHeight = dialogWidth;
    }

    /**
     * Results under SdkSettings.requestCodeLink go to Google sign-in, and a cancelled sign-in
     * arrives there as an ApiException. Every other request code goes to the Facebook
     * CallbackManager when one exists.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SdkSettings.requestCodeLink) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Splits dialogHeight into sixths: 1 for the title, 3.5 for the button stack and 1.5 for the
     * guest area, which together fill the square exactly. With a 900 px side, baseSize is 150,
     * giving a 150 px title, a 525 px stack and a 225 px guest area.
     */
    public void buildLayout() {

        int SDK_INT = Build.VERSION.SDK_INT;
        this.rootLayout = new LinearLayout(context);
        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setShape(GradientDrawable.RECTANGLE);
        rootBg.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
        rootBg.setCornerRadius(UiUtils.dpToPx(5, context));
        rootBg.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        rootLayout.setLayoutParams(rootParams);
        // setBackground only exists from API 16, so older devices use the deprecated setter.
        if (SDK_INT < 16) {
            rootLayout.setBackgroundDrawable(rootBg);
        } else {
            rootLayout.setBackground(rootBg);
        }

        // Any exception during construction is printed and leaves rootLayout with whatever views
        // were already added.
        try {
            LinearLayout mainLayout = new LinearLayout(context);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            mainParam.setMargins(0, 0, 0, 0);
            mainLayout.setLayoutParams(mainParam);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(mainLayout);

            int baseSize = dialogHeight / 6;

            LinearLayout titleLayout = new LinearLayout(this.context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth, baseSize);
            titleParams.setMargins(0, 0, 0, 0);
            titleLayout.setLayoutParams(titleParams);
            titleLayout.setGravity(Gravity.CENTER);
            mainLayout.addView(titleLayout);

            titleText = new TextView(context);
            LinearLayout.LayoutParams titleTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleText.setLayoutParams(titleTextParam);
            titleText.setText(GosuSDKUtils.isEnglishLanguage() ? "Login" : "Đăng Nhập");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            titleText.setTypeface(null, Typeface.NORMAL);
            titleText.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            titleLayout.addView(titleText);

            // With baseSize 150, buttonVerticalPadding is 30 and buttonHeight is 120. buttonWidth
            // is the dialog width minus 30 dp on each side.
            int buttonPadding = (int) UiUtils.dpToPx(30, context);
            int buttonVerticalPadding = baseSize / 5;
            int buttonWidth = dialogWidth - (buttonPadding * 2);
            int buttonHeight = baseSize - buttonVerticalPadding;
            int buttonRadius = (int) UiUtils.dpToPx(5, context);

            LinearLayout buttonContainer = new LinearLayout(context);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(dialogWidth, (int) (3.5 * baseSize));
            containerParams.setMargins(0, 0, 0, 0);
            buttonContainer.setLayoutParams(containerParams);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            mainLayout.addView(buttonContainer);

            GradientDrawable facebookDrawable = new GradientDrawable();
            facebookDrawable.setShape(GradientDrawable.RECTANGLE);
            facebookDrawable.setCornerRadius(buttonRadius);
            facebookDrawable.setColor(Color.parseColor(SdkSettings.colorBlueDark));

            RelativeLayout facebookLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            // Every stacked item gets half the vertical padding above it and the full padding
            // below it, e.g. 15 px and 30 px when baseSize is 150.
            facebookParams.setMargins(0, buttonVerticalPadding / 2, 0, buttonVerticalPadding);
            facebookLayout.setLayoutParams(facebookParams);
            facebookLayout.setBackground(UiUtils.createDrawableSelector(facebookDrawable, facebookDrawable));
            buttonContainer.addView(facebookLayout);

            // Icon lookup order is a class-path resource, then the assets folder, then the SDK
            // drawable resource.
            Bitmap facebookIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("icons/gss_ic_fb.png"));
            if (facebookIcon == null) {
                facebookIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fb.png");
            }
            if (facebookIcon == null) {
                facebookIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fb);
            }

            ImageView facebookImage = new ImageView(context);
            // The icon is a square of buttonHeight minus twice the corner radius, inset by one
            // radius from the left edge so it clears the rounded corner. A 120 px button with a 15
            // px radius gives a 90 px icon.
            RelativeLayout.LayoutParams facebookImageParams = new RelativeLayout.LayoutParams(buttonHeight - (buttonRadius * 2), buttonHeight - (buttonRadius * 2));
            facebookImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            facebookImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            facebookImageParams.setMargins(buttonRadius, 0, 0, 0);
            facebookImage.setPadding(0, 0, 0, 0);
            facebookImage.setLayoutParams(facebookImageParams);
            facebookImage.setImageBitmap(facebookIcon);
            facebookLayout.addView(facebookImage);

            facebookButton = new Button(context);
            facebookButton.setId(1);
            // The text button takes the row's width minus one buttonHeight and is right-aligned,
            // leaving a square on the left for the icon. Its transparent background lets the
            // rounded layout drawable show through.
            RelativeLayout.LayoutParams facebookButtonParams = new RelativeLayout.LayoutParams(buttonWidth - buttonHeight, buttonHeight);
            facebookButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            facebookButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            facebookButton.setLayoutParams(facebookButtonParams);
            facebookButton.setBackgroundColor(Color.TRANSPARENT);
            facebookButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Login with Facebook" : "Đăng nhập bằng Facebook");
            // Clearing the transformation method keeps the text in the case written, instead of
            // the all-caps style Android buttons apply by default.
            facebookButton.setTransformationMethod(null);
            facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            facebookButton.setTypeface(null, Typeface.BOLD);
            facebookButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
            facebookButton.setOnClickListener(new DebouncedClickListener() {
                public void onDebouncedClick(View v) {
                    startFacebookLogin();
                }
            });
            facebookLayout.addView(facebookButton);

            GradientDrawable googleDrawable = new GradientDrawable();
            googleDrawable.setShape(GradientDrawable.RECTANGLE);
            googleDrawable.setCornerRadius(buttonRadius);
            googleDrawable.setColor(Color.parseColor(SdkSettings.colorGoogleBlue));

            RelativeLayout googleLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams googleParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            googleParams.setMargins(0, buttonVerticalPadding / 2, 0, buttonVerticalPadding);
            googleLayout.setLayoutParams(googleParams);
            googleLayout.setBackground(UiUtils.createDrawableSelector(googleDrawable, googleDrawable));
            buttonContainer.addView(googleLayout);

            Bitmap googleIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("icons/gss_ic_gg.png"));
            if (googleIcon == null) {
                googleIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_gg.png");
            }
            if (googleIcon == null) {
                googleIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_gg);
            }

            ImageView googleImage = new ImageView(context);
            // The Google icon is only 3 px smaller than the row height and has no left margin,
            // unlike the inset Facebook icon.
            RelativeLayout.LayoutParams googleImageParams = new RelativeLayout.LayoutParams(buttonHeight - 3, buttonHeight - 3);
            googleImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            googleImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            googleImageParams.setMargins(0, 0, 0, 0);
            googleImage.setPadding(0, 0, 0, 0);
            googleImage.setLayoutParams(googleImageParams);
            googleImage.setImageBitmap(googleIcon);
            googleLayout.addView(googleImage);

            Button googleButton = new Button(context);
            googleButton.setId(2);
            RelativeLayout.LayoutParams googleButtonParams = new RelativeLayout.LayoutParams(buttonWidth - buttonHeight, buttonHeight);
            googleButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            googleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            googleButton.setLayoutParams(googleButtonParams);
            googleButton.setBackgroundColor(Color.TRANSPARENT);
            googleButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Login with Google" : "Đăng nhập bằng Google");
            googleButton.setTransformationMethod(null);
            googleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            googleButton.setTypeface(null, Typeface.BOLD);
            googleButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
            googleButton.setOnClickListener(new DebouncedClickListener() {
                public void onDebouncedClick(View v) {
                    startGoogleLogin();
                }
            });
            googleLayout.addView(googleButton);

            View divider = new View(context);
            // The divider is 1 px tall and spans the full dialog width, wider than the buttons,
            // separating the two provider buttons from the ID button.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dialogWidth, 1);
            dividerParams.setMargins(0, buttonVerticalPadding / 2, 0, buttonVerticalPadding);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(Color.parseColor(SdkSettings.colorDimOverlay));
            buttonContainer.addView(divider);

            GradientDrawable idDrawable = new GradientDrawable();
            idDrawable.setShape(GradientDrawable.RECTANGLE);
            idDrawable.setCornerRadius(buttonRadius);
            idDrawable.setColor(Color.parseColor(SdkSettings.colorAccentGold));

            idButton = new Button(context);
            idButton.setId(3);
            LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            idParams.setMargins(0, buttonVerticalPadding / 2, 0, buttonVerticalPadding);
            idButton.setLayoutParams(idParams);
            idButton.setPadding(0, 0, 0, 0);
            // The ID button draws its own rounded drawable, so unlike the provider rows it needs
            // no wrapping layout or icon.
            idButton.setBackground(UiUtils.createDrawableSelector(idDrawable, idDrawable));
            idButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Login with ID" : "Tài khoản ID");
            idButton.setTransformationMethod(null);
            idButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            idButton.setTypeface(null, Typeface.BOLD);
            idButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
            idButton.setOnClickListener(new DebouncedClickListener() {
                public void onDebouncedClick(View v) {
                    showIdLogin();
                }
            });
            buttonContainer.addView(idButton);

            LinearLayout guestLayout = new LinearLayout(context);
            // The guest area is padded by buttonPadding on both sides. The guest button wraps its
            // text and has a transparent background, so it reads as a gray text link centered
            // below the stack.
            guestLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, (int) (1.5 * baseSize)));
            guestLayout.setOrientation(LinearLayout.VERTICAL);
            guestLayout.setGravity(Gravity.CENTER);
            guestLayout.setPadding(buttonPadding, 0, buttonPadding, 0);
            mainLayout.addView(guestLayout);

            guestButton = new Button(context);
            guestButton.setId(4);
            LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guestParams.setMargins(0, buttonVerticalPadding / 2, 0, buttonVerticalPadding);
            guestButton.setPadding(0, 0, 0, 0);
            guestButton.setLayoutParams(guestParams);
            guestButton.setBackgroundColor(Color.TRANSPARENT);
            guestButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Play as Guest" : "Chơi ngay");
            guestButton.setTransformationMethod(null);
            guestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            guestButton.setTypeface(null, Typeface.BOLD);
            guestButton.setTextColor(Color.parseColor(SdkSettings.colorGray));
            guestButton.setSelected(true);
            guestButton.setOnClickListener(new DebouncedClickListener() {
                public void onDebouncedClick(View v) {
                    startGuestLogin();
                }
            });
            guestLayout.addView(guestButton);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
