/*
 * Runs a floating overlay bubble as an Android Service. The bubble can be dragged, snaps to the
 * left or right screen edge, fades to a half icon after it sits idle, and opens FloatingMenuDialog
 * when tapped. A hidden three-item strip is built next to the bubble, and toggleMenu opens and
 * closes it. onCreate builds the views and adds the root layout through WindowManager using a
 * static LayoutParams that keeps the bubble's position across service instances, then loads SMS
 * status into SdkSettings. Several actions stop the service through closeBubble, and the shared
 * callback asks GosuSdkCore to show the button again.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "RtlHardcoded" })
public class FloatingView extends Service {
    // Set to the running service in onCreate and cleared in closeBubble, so it is null whenever no
    // bubble service is alive.
    public static FloatingView instance;
    // Full round icon, shown while the bubble is touched; leftBitmap and rightBitmap are the
    // dimmed edge icons chosen by which half of the screen the bubble is on.
    private Bitmap circleBitmap = null;
    private Bitmap leftBitmap = null;
    private Bitmap rightBitmap = null;
    private ImageView bubbleIcon;
    private WindowManager windowManager;
    // Pixel size of the default display, read in onCreate and again in updateScreenSize; width / 2
    // is the threshold that picks the left or right edge everywhere.
    private int screenWidth = 0;
    private int screenHeight = 0;
    private RelativeLayout rootLayout;
    private LinearLayout menuLayout;
    private TextView accountView;
    private TextView fanpageView;
    private TextView promoView;
    // Static, so it outlives the service: onCreate builds it only when null, and a recreated
    // bubble reappears where the last one was left.
    private static WindowManager.LayoutParams layoutParams;
    // Window position and raw finger position captured on ACTION_DOWN; every move and the snap
    // measure offsets from these.
    private int startX, startY;
    private float touchStartX, touchStartY;
    // Flipped only by toggleMenu, which uses it to decide whether the strip opens or closes.
    private boolean menuOpen;
    private LoginDialog.LoginCallback loginListener = null;
    // Handed to the dialogs opened from the bubble; running it asks GosuSdkCore to show the
    // floating button again.
    private Callback callback = new Callback() {
        @Override
        public void run() {
            GosuSdkCore.instance.showFloatingButton();
        }
    };
    // Holds the single pending icon change so the next updateBubble call can cancel it; only the
    // most recently scheduled change survives.
    private Handler hideHandler = null;
    private Runnable hideRunnable = null;

    // Opens the menu dialog with empty login callbacks, then stops this service so the dialog
    // replaces the bubble; the dialog gets callback to bring the button back.
    private void showMenu() {
        new FloatingMenuDialog(SdkSettings.appContext, callback, new LoginDialog.LoginCallback() {
            @Override
            public void onLoginSuccess(String sessionKey, String lastUrl, String token) {

            }

            @Override
            public void onError() {

            }
        }).show();
        closeBubble();
    }

    // Flips menuOpen and clears all side rules at once, then re-adds the right ones in a task
    // posted to the current thread's Handler.
    private void toggleMenu() {
        menuOpen = !menuOpen;
        try {
            // Xóa tất cả rule trước khi addRule
            final RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubbleIcon.getLayoutParams();
            final RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            bubbleParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bubbleParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuParams.removeRule(RelativeLayout.LEFT_OF);
            menuParams.removeRule(RelativeLayout.RIGHT_OF);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (menuOpen) {
                        menuLayout.setVisibility(View.VISIBLE);
                        // Example: screenWidth 1080 and x 1080 give 1080 >= 540, so the bubble
                        // pins to the right and the strip sits to its left with a -5dp margin that
                        // tucks it under the bubble; otherwise everything is mirrored to the left.
                        if (layoutParams.x >= screenWidth / 2) {
                            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            bubbleIcon.setLayoutParams(bubbleParams);

                            menuParams.addRule(RelativeLayout.LEFT_OF, bubbleIcon.getId());
                            menuParams.setMargins(0, 0, -GosuSDKUtils.dpToPx(getApplicationContext(), 5), 0);
                            menuLayout.setLayoutParams(menuParams);
                        } else {
                            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            bubbleIcon.setLayoutParams(bubbleParams);

                            menuParams.addRule(RelativeLayout.RIGHT_OF, bubbleIcon.getId());
                            menuParams.setMargins(-GosuSDKUtils.dpToPx(getApplicationContext(), 5), 0, 0, 0);
                            menuLayout.setLayoutParams(menuParams);
                        }
                    } else {
                        // On close, the layouts are reapplied with their side rules still removed,
                        // and the bubble is scheduled to dim 3000 ms later.
                        menuLayout.setVisibility(View.GONE);
                        updateBubble(true, 3000);

                        bubbleIcon.setLayoutParams(bubbleParams);
                        menuLayout.setLayoutParams(menuParams);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("My_ERROR", e.getMessage());
        }
    }

    // Cancels any pending change first, then schedules a new one; with visible true the bubble
    // dims to alpha 0.5 and the edge icon after timeDelay ms, and with visible false it returns at
    // once to full alpha and the round icon.
    private void updateBubble(final boolean visible, int timeDelay) {
        if (hideHandler != null && hideRunnable != null) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler = null;
            hideRunnable = null;
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    bubbleIcon.setAlpha(0.5f);
                    // Uses a strict comparison, so an x of exactly half the width gets the left
                    // icon; after a snap, x is 0 or screenWidth, which avoids that boundary.
                    if (layoutParams.x > screenWidth / 2) {
                        bubbleIcon.setImageDrawable(GosuSDKUtils.bitmapToDrawable(getApplicationContext(), rightBitmap));
                    } else {
                        bubbleIcon.setImageDrawable(GosuSDKUtils.bitmapToDrawable(getApplicationContext(), leftBitmap));
                    }
                } else {
                    bubbleIcon.setAlpha(1f);
                    bubbleIcon.setImageDrawable(GosuSDKUtils.bitmapToDrawable(getApplicationContext(), circleBitmap));
                }
            }
        };
        hideHandler = new Handler();
        if (visible)
            hideHandler.postDelayed(hideRunnable, timeDelay);
        else
            hideHandler.post(hideRunnable);

    }

    // Moves x to 0 or screenWidth by the same half-width test and recomputes y from the final raw
    // touch position; e.g. startY 1620 with a finger that went from raw Y 1650 to 1500 gives y
    // 1470.
    private void snapToEdge(MotionEvent event) {
        if (layoutParams.x >= screenWidth / 2) {
            layoutParams.x = screenWidth;
            layoutParams.y = startY + (int) (event.getRawY() - touchStartY);
            windowManager.updateViewLayout(rootLayout, layoutParams);
        } else {
            layoutParams.x = 0;
            layoutParams.y = startY + (int) (event.getRawY() - touchStartY);
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
        // Dimming is scheduled only when the strip is neither open nor shown, so an open strip
        // keeps the bubble at full alpha.
        if (!menuOpen && menuLayout.getVisibility() != View.VISIBLE)
            updateBubble(true, 3000);

    }

    // On failure SdkSettings is left unchanged. On success SmsStatus is parsed as an int into
    // smsStatus and PhoneNumber goes into phoneNumber.
    private void fetchSmsInfo() {
        // The request uses SdkSettings.lastUrl, so it depends on whatever URL was stored there
        // before the service started.
        String url = SdkSettings.lastUrl;
        GosuApiClient apiClient = new GosuApiClient(SdkSettings.appContext);
        apiClient.fetchByKey(url, new GosuApiClient.ResultCallback() {

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess6(String sucessResponse) {
                try {
                    JSONObject obj = new JSONObject(sucessResponse);
                    // smsStatus is written before PhoneNumber is read, so a response that lacks
                    // PhoneNumber still updates smsStatus before the exception is caught.
                    SdkSettings.smsStatus = Integer.parseInt(obj.getString("SmsStatus"));
                    SdkSettings.phoneNumber = obj.getString("PhoneNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Re-reads the display size and snaps the bubble to the matching edge of the new width; e.g. a
    // width change from 2340 to 1080 with x at 2340 gives 2340 >= 540, so x becomes 1080.
    public void updateScreenSize(Configuration newConfig) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (layoutParams.x >= screenWidth / 2) {
            layoutParams.x = screenWidth;
            windowManager.updateViewLayout(rootLayout, layoutParams);
        } else {
            layoutParams.x = 0;
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }

    // Must run after bubbleIcon exists, since the strip's RIGHT_OF rule references
    // bubbleIcon.getId(); the hand-set ids 1 and 2 are what let RelativeLayout rules refer to
    // these views.
    public void createMenuLayout() {
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, GosuSDKUtils.dpToPx(getApplicationContext(), 40));
        menuLayout = new LinearLayout(getBaseContext());
        menuLayout.setId(2);
        menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuParams.addRule(RelativeLayout.RIGHT_OF, bubbleIcon.getId());
        // The -10dp left margin pulls the strip under the edge of the bubble; toggleMenu later
        // replaces it with a 5dp overlap on the side it opens toward.
        menuParams.setMargins(-GosuSDKUtils.dpToPx(getApplicationContext(), 10), 0, 0, 0);
        menuLayout.setLayoutParams(menuParams);
        menuLayout.setGravity(Gravity.CENTER);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        Drawable bgColor = new ColorDrawable(Color.parseColor(SdkSettings.colorCharcoal));
        // Alpha 200 out of 255 leaves the charcoal background slightly see-through.
        bgColor.setAlpha(200);
        menuLayout.setBackground(bgColor);

        // Tạo 1 viền bên ngoài chỉ có nét mảnh
        GradientDrawable innerBorderShape = new GradientDrawable();
        innerBorderShape.setShape(GradientDrawable.RECTANGLE);
        innerBorderShape.setStroke(2, Color.parseColor(SdkSettings.colorDimOverlay));
        innerBorderShape.setCornerRadius(0);
        innerBorderShape.setColor(Color.TRANSPARENT);

// Tạo 1 nền đặc có màu, không có viền
        GradientDrawable outerBorderShape = new GradientDrawable();
        outerBorderShape.setShape(GradientDrawable.RECTANGLE);
        outerBorderShape.setStroke(0, Color.parseColor(SdkSettings.colorDimOverlay));
        outerBorderShape.setCornerRadius(0);
        outerBorderShape.setColor(Color.parseColor(SdkSettings.colorGreen));

        // All three items share one textParams and the same 15dp horizontal padding, so they fill
        // the 40dp strip height and size to their text.
        int padding = GosuSDKUtils.dpToPx(getApplicationContext(), 15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        accountView = new TextView(getBaseContext());
        accountView.setText("Tài khoản");
        accountView.setLayoutParams(textParams);
        accountView.setPadding(padding, 0, padding, 0); /** Set the padding in your text view **/
        // Each item gets its own selector built from the same two shapes, passed to
        // UiUtils.createDrawableSelector in this order.
        accountView.setBackground(UiUtils.createDrawableSelector(innerBorderShape, outerBorderShape));
        accountView.setTextColor(Color.parseColor(SdkSettings.colorWhite));
        accountView.setTextSize(13);
        accountView.setTypeface(null, Typeface.NORMAL);
        accountView.setGravity(Gravity.CENTER);
        menuLayout.addView(accountView);
        fanpageView = new TextView(getBaseContext());
        fanpageView.setText("Fanpage");
        fanpageView.setLayoutParams(textParams);
        fanpageView.setPadding(padding, 0, padding, 0); /** Set the padding in your text view **/
        fanpageView.setBackground(UiUtils.createDrawableSelector(innerBorderShape, outerBorderShape));
        fanpageView.setTextColor(Color.parseColor(SdkSettings.colorWhite));
        fanpageView.setTextSize(13);
        fanpageView.setTypeface(null, Typeface.NORMAL);
        fanpageView.setGravity(Gravity.CENTER);
        menuLayout.addView(fanpageView);
        promoView = new TextView(getBaseContext());
        promoView.setText("Tặng thưởng");
        promoView.setLayoutParams(textParams);
        promoView.setPadding(padding, 0, padding, 0); /** Set the padding in your text view **/
        promoView.setBackground(UiUtils.createDrawableSelector(innerBorderShape, outerBorderShape));
        promoView.setTextColor(Color.parseColor(SdkSettings.colorWhite));
        promoView.setTextSize(13);
        promoView.setTypeface(null, Typeface.NORMAL);
        promoView.setGravity(Gravity.CENTER);
        menuLayout.addView(promoView);
        // The strip starts hidden, and toggleMenu is the only place that shows it.
        menuLayout.setVisibility(View.GONE);

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click first calls toggleMenu to flip menuOpen and hide the strip before the
                // item's action runs.
                toggleMenu();
                Dialog dialog = new AccountDialog(SdkSettings.appContext, new LoginDialog.LoginCallback() {
                    @Override
                    public void onLoginSuccess(String sessionKey, String lastUrl, String token) {

                    }

                    @Override
                    public void onError() {

                    }
                });
                // The static closeCallback is set before show so the dialog holds callback when it
                // opens; closeBubble then stops the service while the dialog stays up.
                AccountDialog.closeCallback = callback;
                dialog.show();
                closeBubble();
            }
        });
        fanpageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                try {
                    // Nothing happens for a null or empty URL; FLAG_ACTIVITY_NEW_TASK is needed
                    // because the activity is started from a non-Activity context. Unlike the
                    // other items, this one leaves the bubble running.
                    if(SdkSettings.fanpageUrl != null && SdkSettings.fanpageUrl.length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkSettings.fanpageUrl));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(i);
                    }
                } catch (Exception e){
                    Log.e("Oop","Something wrong!");
                    e.printStackTrace();
                }
            }
        });
        promoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                // The reward video gets the same callback, so the button can be shown again after
                // the bubble service is stopped here.
                GosuSdkCore.instance.showRewardVideoWithCallback(callback);
                closeBubble();
            }
        });
    }

    // Clears the static instance before stopSelf; stopping leads to onDestroy, which calls this
    // again and removes the root view from the window.
    public void closeBubble() {
        try {
            instance = null;
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        menuOpen = false;
        instance = this;
        // Screen size is read before the views are built because the initial y and the edge
        // threshold depend on it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        rootLayout = new RelativeLayout(getBaseContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each icon is tried from three places in turn: a classpath resource, then an app
            // asset, then the packaged drawable, and each step runs only if the one before gave
            // null.
            this.circleBitmap = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_circle.png"));
            if (this.circleBitmap == null)
                this.circleBitmap = GosuSDKUtils.decodeAsset(getBaseContext(), "gss_ic_circle.png");
            if (this.circleBitmap == null)
                this.circleBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle);
            this.leftBitmap = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_circle_left.png"));
            if (this.leftBitmap == null)
                this.leftBitmap = GosuSDKUtils.decodeAsset(getBaseContext(), "gss_ic_circle_left.png");
            if (this.leftBitmap == null)
                this.leftBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle_left);
            this.rightBitmap = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_circle_right.png"));
            if (this.rightBitmap == null)
                this.rightBitmap = GosuSDKUtils.decodeAsset(getBaseContext(), "gss_ic_circle_right.png");
            if (this.rightBitmap == null)
                this.rightBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle_right);
            bubbleIcon = new ImageView(getApplicationContext());
            bubbleIcon.setId(1);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(GosuSDKUtils.dpToPx(getApplicationContext(), 50), GosuSDKUtils.dpToPx(getApplicationContext(), 50));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bubbleIcon.setLayoutParams(iconParams);
            bubbleIcon.setImageDrawable(GosuSDKUtils.bitmapToDrawable(this, circleBitmap));
        createMenuLayout();
        // The strip is added before the bubble, so the bubble draws on top where their margins
        // overlap.
        rootLayout.addView(menuLayout);
        rootLayout.addView(bubbleIcon);
        if (layoutParams == null) {
            int LAYOUT_FLAG;
            // API 26 and up requires TYPE_APPLICATION_OVERLAY for windows over other apps; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and TOP|LEFT gravity
            // makes x and y offsets from the top-left corner.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            // Starts at the left edge, 100dp above the bottom; e.g. a 1920 px screen at density 3
            // gives y = 1920 - 300 = 1620.
            layoutParams.y = screenHeight - GosuSDKUtils.dpToPx(getApplicationContext(), 100);
        }
        bubbleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = FloatingView.layoutParams.x;
                        startY = FloatingView.layoutParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        // Touching cancels any pending dim and restores the full round icon right
                        // away.
                        updateBubble(false, 0);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is any press whose window position never changed, so any net move,
                        // even 1 px, counts as a drag; the snap runs afterward in both cases.
                        if (FloatingView.layoutParams.x == startX && FloatingView.layoutParams.y == startY) showMenu();
                        FloatingView.this.snapToEdge(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // While the strip is visible the bubble does not move, so the strip stays
                        // attached to it.
                        if (menuLayout.getVisibility() == View.VISIBLE) return true;
                        // New position is the start position plus the finger's raw offset; e.g.
                        // start (0,1620) with the finger going from (20,1650) to (120,1500) gives
                        // (100,1470).
                        FloatingView.layoutParams.x = startX + (int) (event.getRawX() - touchStartX);
                        FloatingView.layoutParams.y = startY + (int) (event.getRawY() - touchStartY);
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                        return true;
                }
                // Actions other than down, up and move are reported as unhandled.
                return false;
            }
        });
        // A zero delay still goes through the Handler, so the bubble dims on the next message
        // after it is added.
        updateBubble(true, 0);
        windowManager.addView(rootLayout, layoutParams);
        // Runs after the window is added; its result only updates SdkSettings and does not change
        // the bubble.
        fetchSmsInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            closeBubble();
            // Removal happens only if onCreate got far enough to set both fields; any failure here
            // is caught and printed.
            if (windowManager != null && rootLayout != null)
                windowManager.removeView(rootLayout);
        } catch (Exception d) {
            d.printStackTrace();
        }
    }

    public void setOnLoginListener(LoginDialog.LoginCallback callback) {
        this.loginListener = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    // Single-method hook given to the dialogs and the reward video; this class implements it only
    // in callback.
    public interface Callback {
        void run();
    }
}
