/*
 * Shows a full-screen, transparent dialog with a top banner that greets the signed-in user and
 * offers logout, or account binding for a guest. Building the views starts a game-status request.
 * When the server answers with code 0 or 1 while the dialog is still showing, a three-second timer
 * starts. When it finishes, it logs analytics, hands the user id, lastUrl and saved access token
 * to the LoginCallback, tells the SDK core it is ready and closes the dialog. Any other code or a
 * failed request shows an alert and leaves the dialog open. Pressing the banner button cancels the
 * timer and either switches account or opens a bind dialog.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.gstracking.AnalyticsManager;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class UserInfoDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private RelativeLayout rootLayout;
    /**
     * Receives onLoginSuccess when the timer ends, and is handed on to the bind dialogs.
     */
    private LoginDialog.LoginCallback listener;
    private int screenWidth;
    private int screenHeight;

    private int bannerHeight;
    private int bannerWidth;

    /**
     * Set only by startDismissTimer, so it stays null until the status check succeeds. The button
     * handlers therefore check for null before cancelling.
     */
    private CountDownTimer dismissTimer = null;

    private GosuSdkCore sdk = null;

    public UserInfoDialog(Context context, LoginDialog.LoginCallback listener) {
        super(context);

        // context must be stored before setDimensions and createViews run, since both convert dp
        // with it and createViews casts it to Activity.
        this.context  = context;
        this.listener = listener;

        this.sdk = GosuSdkCore.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Banner sizes must be computed before createViews, which reads bannerWidth and
        // bannerHeight.
        setDimensions(SdkSettings.screenWidth, SdkSettings.screenHeight);
        createViews();

        setContentView(rootLayout);

        // The window fills the screen with dimming set to zero, so the app stays visible around
        // the banner.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp =  getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);


        this.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dialog handles Back on key-up, so swallowing the key-up keeps the Back button
                // from closing the dialog. All other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // Together with the Back handling, this leaves the timer and the banner button as the ways
        // this class closes the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Counts down three seconds with no per-second work; all the success steps happen in onFinish.
     */
    private void startDismissTimer() {
        // Dismiss after 3 seconds
        dismissTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            // runOnUiThread makes the callback, analytics and dismiss run on the main thread. It
            // requires context to be an Activity.
            public void onFinish() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissTimer != null) {
                            dismissTimer.cancel();
                        }

                        try {
                            // An analytics failure is logged and does not stop the login callback
                            // below.
                            AnalyticsManager.getInstance().logVerifyLogin();
                        } catch (java.lang.Exception e) {
                            Log.d("Airbridge login", e.getMessage()!=null?e.getMessage():"NaN");
                        }

                        // The user id, lastUrl and access token are read at this moment, so they
                        // must already be stored, in SdkSettings and through GosuSDKUtils, when
                        // the timer ends.
                        listener.onLoginSuccess(SdkSettings.currentUserId, SdkSettings.lastUrl, GosuSDKUtils.getAccessToken(context));
                        SdkSettings.appContext = context;

                        // sdk comes from GosuSdkCore.getInstance in the constructor. When it is
                        // null, the ready signal and login event are skipped, but the dialog still
                        // closes.
                        if (sdk!=null) {
                            sdk.onSdkReady();
                            AnalyticsManager.getInstance().logLogin(SdkSettings.currentUserId, SdkSettings.lastUrl, "");
                        }

                        dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Queues GET request 1 to the game-status endpoint, with the game parameters appended. The
     * reply decides whether the automatic login finishes.
     */
    private void checkServerStatus() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onError(int id, String message) {
                // Alert texts are chosen by the SDK's language setting, English or Vietnamese.
                GosuSdkCore.instance.showLoading(context, false);
                if (GosuSDKUtils.isEnglishLanguage()) {
                    GosuSdkCore.instance.showAlert("Error!", "Can't check status server.");
                } else {
                    GosuSdkCore.instance.showAlert("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
                }
            }

            @Override
            public void onSuccess(int id, String data) {
                GosuSdkCore.instance.showLoading(context, false);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final int code = jsonObject.getInt("code");
                    final String msg = jsonObject.getString("msg");
                    // Codes 0 and 1 both count as success, and any other code shows the server's
                    // msg. A reply missing code or msg raises JSONException and ends in the
                    // generic error below.
                    if( code != 1 && code!= 0) {
                        if(GosuSDKUtils.isEnglishLanguage()) {
                            GosuSdkCore.instance.showAlert("Notifition!", msg);
                        } else {
                            GosuSdkCore.instance.showAlert("Thông báo!", msg);
                        }
                    } else if (isShowing()) {
                        // The timer starts only if the dialog is still on screen, so a dialog
                        // closed before the reply arrives never reports a login.
                        startDismissTimer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GosuSdkCore.instance.showLoading(context, false);
                    if (GosuSDKUtils.isEnglishLanguage()) {
                        GosuSdkCore.instance.showAlert("Error!", "Can't check status server.");
                    } else {
                        GosuSdkCore.instance.showAlert("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
                    }
                }
            }
        };

        HttpRequestTask request = new HttpRequestTask(callback);
        request.setContentType("application/json");
        request.queueGet(1, APIGateway.checkGameStatusUrl + GosuSDKUtils.buildGameParams(context), "");
    }

    /**
     * Banner height is 60dp. In portrait the banner spans the screen less 10 pixels, so a width of
     * 1080 gives 1070. Otherwise it is the banner height plus the screen height, so 1920×1080 at
     * density 3 gives 180 + 1080 = 1260. Equal width and height take the second branch.
     */
    public void setDimensions(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.bannerHeight = (int)UiUtils.dpToPx(60, context);

        if (screenWidth < screenHeight)
            this.bannerWidth = this.screenWidth - 10;
        else
            this.bannerWidth = this.bannerHeight + this.screenHeight;
    }

    /**
     * Builds a transparent root, sized from SdkSettings, holding one rounded, semi-transparent
     * banner: icon at the left, button at the right and the greeting between them. It then starts
     * the status check.
     */
    @SuppressLint("NewApi")
    public void createViews() {
        int version = Build.VERSION.SDK_INT;

        Bitmap bmp = null;

            rootLayout = new RelativeLayout(context);

            GradientDrawable rootShape = new GradientDrawable();
            rootShape.setShape(GradientDrawable.RECTANGLE);
            rootShape.setCornerRadius(UiUtils.dpToPx(5, context));
            rootShape.setColor(Color.TRANSPARENT);

            ViewGroup.LayoutParams rootParams = new RelativeLayout.LayoutParams(SdkSettings.screenWidth, SdkSettings.screenHeight);

            rootLayout.setLayoutParams(rootParams);

            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (version < 16) {
                rootLayout.setBackgroundDrawable(rootShape);
            } else {
                rootLayout.setBackground(rootShape);
            }

            // banner background
            GradientDrawable whiteShape = new GradientDrawable();
            whiteShape.setShape(GradientDrawable.RECTANGLE);
            whiteShape.setCornerRadius(UiUtils.dpToPx(5, context));
            whiteShape.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));

            int margin = (int)UiUtils.dpToPx(10, context);


            RelativeLayout contentContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The banner sits centred at the top, half the 10dp margin below the edge.
            contentParams.setMargins(0, margin/2, 0, 0);
            contentContainer.setLayoutParams(contentParams);
            contentContainer.setBackgroundDrawable(whiteShape);

            rootLayout.addView(contentContainer);

            // The icon is loaded from a classpath resource, then an asset, then the packaged
            // drawable, each tried only when the previous one gave null.
            bmp = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("icons/gss_ic_user.png"));
            if (bmp == null) {
                bmp = GosuSDKUtils.decodeAsset(this.getContext(), "gss_ic_user.png");
            }
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gss_ic_user);
            }

            ImageView imageView = new ImageView(context);
            // Id 1 lets the label be placed RIGHT_OF the icon.
            imageView.setId(1);
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(bannerHeight/3, bannerHeight/3);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivParams.setMargins(margin, 0, 0, 0);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(ivParams);
            imageView.setImageBitmap(bmp);
            contentContainer.addView(imageView);

            // button
            int btnHeight = bannerHeight-margin*2;
            // Button height leaves a 10dp margin above and below it. At density 3 that is 180 −
            // 2×30 = 120 pixels, and a corner radius of half the height gives fully rounded ends.
            GradientDrawable btShape = new GradientDrawable();
            btShape.setShape(GradientDrawable.RECTANGLE);
            btShape.setCornerRadius(btnHeight/2);

            btShape.setStroke((int)UiUtils.dpToPx(1, context), Color.parseColor(SdkSettings.colorAccentGold));
            btShape.setColor(Color.TRANSPARENT);

            Button logoutBtn = new Button(context);
            // Id 2 selects logout in onClick; for a guest the id is switched to 3 below.
            logoutBtn.setId(2);

            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btnHeight);
            btParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btParams.setMargins(margin, 0, margin, 0);

            logoutBtn.setPadding(0, 0, 0, 0);
            logoutBtn.setLayoutParams(btParams);

            // Both states use the same shape, so pressing the button shows no change of look.
            logoutBtn.setBackground(UiUtils.createDrawableSelector(btShape, btShape));

            logoutBtn.setText(GosuSDKUtils.isEnglishLanguage() ? "Logout" : "Thoát");
            logoutBtn.setTransformationMethod(null);
            logoutBtn.setTextSize(15);
            logoutBtn.setTypeface(null, Typeface.NORMAL);
            logoutBtn.setTextColor(Color.parseColor(SdkSettings.colorAccentGold));
            logoutBtn.setOnClickListener(this);

            contentContainer.addView(logoutBtn);

            // label
            String labelText = "<font color=#222222>" + (GosuSDKUtils.isEnglishLanguage() ? "Welcome" : "Xin chào") + ", </font> <font color=#E99215>" + SdkSettings.lastUrl +"</font>";
            if (GosuSDKUtils.getGuestFlag(context)) {
                // The id changes before the label's LEFT_OF rule reads it below, so the label
                // stays anchored to the button whichever id it has.
                logoutBtn.setId(3);
                logoutBtn.setText(GosuSDKUtils.isEnglishLanguage() ? "Bind" : "Liên kết");
                labelText = GosuSDKUtils.isEnglishLanguage() ?
                        "<font color=#222222>Welcome, </font> <font color=#E99215>" + SdkSettings.userRegion  + SdkSettings.guestSuffix + "</font>" +
                                "<font color=#222222> bind account to save your progress.</font>" :
                        "<font color=#222222>Xin chào, </font> <font color=#E99215>" + SdkSettings.userRegion  + SdkSettings.playNowSuffix + "</font>" +
                                "<font color=#222222> Liên kết để bảo vệ tài khoản an toàn.</font>";
            }
            TextView labelTextView = new TextView(context);
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            tvParams.addRule(RelativeLayout.LEFT_OF, logoutBtn.getId());
            labelTextView.setLayoutParams(tvParams);
            labelTextView.setPadding(margin, 0, margin, 0);
            labelTextView.setTextSize(15);
            labelTextView.setTypeface(null, Typeface.ITALIC);
            // This colour applies only to text outside the font tags; the greeting and the name
            // take the colours given in their tags.
            labelTextView.setTextColor(Color.parseColor(SdkSettings.colorWhite));

            labelTextView.setText(Html.fromHtml(labelText));
            contentContainer.addView(labelTextView);

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread calls this at once when the constructor already runs on the
                    // main thread, and queues it there otherwise.
                    checkServerStatus();
                }
            });

    }

    @Override
    public void onClick(View v) {
        // Ids come from createViews: 2 for logout and 3 for a guest's bind button. The icon's id 1
        // has no listener.
        switch (v.getId()) {
            case 2: {
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                }

                // The timer is cancelled first so it cannot report a login after the user has
                // chosen to switch account.
                GosuSdkCore.instance.switchAccount();
                this.dismiss();
                break;
            }
            case 3: {
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                }

                // The guest flag is read again here, so PhoneBindDialog opens if the flag was
                // cleared after the dialog was built.
                if (GosuSDKUtils.getGuestFlag(context)) {
                    BindAccountDialog dialog = new BindAccountDialog(1, context, listener);
                    dialog.show();
                } else {
                    PhoneBindDialog dialog = new PhoneBindDialog(1, context, listener);
                    dialog.show();
                }
                // This dialog closes after the next one is shown; the listener travels on with the
                // new dialog.
                this.dismiss();
                break;
            }
            default:
        }
    }
}
