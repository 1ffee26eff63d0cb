/*
 * Shows an overlay menu as a full-screen, undimmed dialog. A white panel sized from the screen
 * holds a header, a grid of menu entries, a bind bar for guests, and two hidden panels for web
 * pages and account details. The constructor sets up the window, then calls setDialogSize, then
 * buildLayout, which calls buildWebPanel and buildAccountPanel; the latter starts loadSmsStatus.
 * onClick dispatches on literal view ids and onItemClick on grid position, mostly toggling panel
 * visibility or opening follow-up dialogs. Account state lives in static SdkSettings fields, and
 * each close path in this class goes through dismissDialog.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.object.ItemImage;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ImageListAdapter;
import com.dalrolia.sdk.utils.MyWebView;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingMenuDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used to build every view and to start activities; the button handlers in showInactiveAlert
     * cast it to Activity, so that path requires an Activity context.
     */
    private Context context;
    /**
     * Never called here; it is only handed on to ResetPasswordDialog, BindAccountDialog and
     * PhoneBindDialog when one of them replaces this menu.
     */
    private LoginDialog.LoginCallback listener = null;
    /**
     * Run at most once, by dismissDialog, which clears it right after a successful run.
     */
    private FloatingView.Callback closeListener = null;

    /**
     * Panel width in pixels, computed by setDialogSize; buildLayout and buildWebPanel copy it into
     * layout params, so it must be set before they run.
     */
    private int dialogWidth;
    /**
     * Panel height in pixels; setDialogSize sets it to the full height passed in.
     */
    private int dialogHeight;

    /**
     * Full-window backdrop; tapping any part of it outside the white content panel closes the
     * dialog.
     */
    private RelativeLayout rootLayout;
    private RelativeLayout headerLayout = null;
    private TextView titleText = null;
    private ImageView headerIcon = null;
    private GridView menuGrid = null;
    private ImageListAdapter menuAdapter = null;
    /**
     * Bottom bar holding bindButton; it is laid out for every user but made visible only for
     * guests.
     */
    private LinearLayout bindContainer = null;
    private LinearLayout bindButton = null;

    /**
     * Covers the whole content panel when grid positions 1 and 2 show it; backButton hides it
     * again.
     */
    private RelativeLayout webPanel = null;
    private MyWebView webView = null;
    /**
     * Bottom bar of the web panel, shown or hidden by the web view's scroll callback.
     */
    private LinearLayout webBackBar = null;
    private LinearLayout backButton = null;

    /**
     * Covers the content panel below the header line when grid position 0 is picked; its own back
     * button closes it.
     */
    private LinearLayout accountPanel = null;
    /**
     * Its visibility and the text of phoneText are set by loadSmsStatus; until that result arrives
     * the icon keeps its initial VISIBLE state.
     */
    private ImageView phoneEditIcon = null;
    private ImageView passwordEditIcon = null;
    private TextView phoneText = null;
    private TextView passwordText = null;

    /**
     * List order fixes the grid positions that onItemClick switches on, so inserting or reordering
     * items changes which action each cell triggers.
     */
    private ArrayList<ItemImage> menuItems = null;

    public FloatingMenuDialog(Context context,
                              FloatingView.Callback callback,
                              LoginDialog.LoginCallback accountCallback) {
        super(context);
        this.context = context;
        this.listener = accountCallback;
        this.closeListener = callback;

        // It must be requested before setContentView, which buildLayout
        // calls below, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves rootLayout's own semi-transparent fill as the
        // only backdrop.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Must precede buildLayout, because the layout params built there read dialogWidth and
        // dialogHeight; in the reverse order both would still be 0.
        this.setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
        this.buildLayout();
        // Called after buildLayout has set the content, so the window itself spans the screen and
        // rootLayout's tap-to-close area reaches every edge.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // With dimAmount 0 the system adds no dimming behind the window, so the only darkening
        // comes from rootLayout's background.
        params.dimAmount = 0.0F;
        this.getWindow().setAttributes(params);
        // The back key and outside touches do not cancel the dialog; it closes through
        // dismissDialog.
        this.setCancelable(false);
    }

    /**
     * Starts the password reset flow for the account named by SdkSettings.lastUrl. It posts email
     * parameters built from that value to APIGateway.sendOtpUrl. On code 1 it hands the returned
     * msg to ResetPasswordDialog and closes this menu. Any other code shows an alert carrying that
     * code, a body that cannot be read shows error_code -1, and a transport error shows error_code
     * -3. Reached only from the password edit icon in onClick, after the guest and Facebook
     * checks.
     */
    private void requestPasswordChange() {
        String username = SdkSettings.lastUrl;

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                // The loading indicator is hidden first in both onSuccess and onError, so it is
                // cleared whatever the outcome.
                GosuSdkCore.instance.showLoading(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                GosuSdkCore.instance.showLoading(context, false);
                try {
                    JSONObject json = new JSONObject(response);
                    // The code arrives as a JSON string and is converted to int before comparison.
                    int resultCode = Integer.parseInt(json.getString("code"));
                    // For example, a response of {"code":"1","msg":"x"} opens the reset dialog
                    // with msg x, while {"code":"4"} stays on this menu and shows an alert ending
                    // in error_code: 4.
                    if (resultCode == 1) {
                        String msg = json.getString("msg");
                        // The new dialog is shown before dismissDialog, which also runs
                        // closeListener, so the reset dialog takes over as this menu closes.
                        ResetPasswordDialog dialog = new ResetPasswordDialog(2, context, SdkSettings.lastUrl, msg, listener);
                        dialog.show();
                        dismissDialog();
                    } else {
                        if (GosuSDKUtils.isEnglishLanguage()) {
                            GosuSdkCore.instance.showAlert("Fail!", "Your account is not registered with email or something wrong (error_code: " + resultCode + ")");
                        } else {
                            GosuSdkCore.instance.showAlert("Thông báo!", "Tài khoản chưa đăng ký email hoặc email không đúng. (error_code: " + resultCode + ")");
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks code or msg; the loading
                    // indicator was already hidden above.
                    if (GosuSDKUtils.isEnglishLanguage()) {
                        GosuSdkCore.instance.showAlert("Error!", "Sorry, your request has failed, please try again. (error_code: -1)");
                    } else {
                        GosuSdkCore.instance.showAlert("Lỗi!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
                    }
                }
            }

            @Override
            public void onError(int requestCode, String error) {
                GosuSdkCore.instance.showLoading(context, false);
                if (GosuSDKUtils.isEnglishLanguage()) {
                    GosuSdkCore.instance.showAlert("Error!", "Sorry, your request has failed, please try again. (error_code: -3)");
                } else {
                    GosuSdkCore.instance.showAlert("Lỗi!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
                }
            }
        };

        HttpRequestTask task = new HttpRequestTask(callback);
        // Request code 0 is passed through to the callback, whose methods do not read it.
        task.queuePost(0, APIGateway.sendOtpUrl, GosuSDKUtils.buildEmailParams(username));
    }

    /**
     * Fetches the SMS binding state for SdkSettings.lastUrl through GosuApiClient and updates the
     * phone row. The status is stored in SdkSettings.smsStatus, which onClick reads when the phone
     * edit icon is tapped. Status 0 shows a not-active label in blue and keeps the edit icon
     * visible. Any other status stores PhoneNumber in SdkSettings.phoneNumber, shows it masked in
     * black and hides the icon.
     */
    private void loadSmsStatus() {
        String key = SdkSettings.lastUrl;

        GosuApiClient.ResultCallback callback = new GosuApiClient.ResultCallback() {
            @Override
            public void onSuccess6(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = Integer.parseInt(json.getString("SmsStatus"));
                    // The status is stored before the branch. If SmsStatus parses but PhoneNumber
                    // is missing, the status stays stored while the row keeps its initial look.
                    SdkSettings.smsStatus = status;
                    if (status == 0) {
                        phoneText.setTextColor(Color.BLUE);
                        phoneText.setText(GosuSDKUtils.isEnglishLanguage() ? "No active" : "Chưa kích hoạt");
                        phoneEditIcon.setVisibility(View.VISIBLE);
                    } else {
                        SdkSettings.phoneNumber = json.getString("PhoneNumber");
                        phoneText.setTextColor(Color.BLACK);
                        // Example: a number "12345" gives suffix "345" and the text ●●●●●●345.
                        // Numbers of three characters or fewer leave phoneText unchanged, though
                        // the color and icon still switch.
                        if (SdkSettings.phoneNumber.length() > 3) {
                            // Show only the last three digits of the phone number
                            String suffix = SdkSettings.phoneNumber.substring(SdkSettings.phoneNumber.length() - 3);
                            phoneText.setText("●●●●●●" + suffix);
                        }
                        phoneEditIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the row and the edit icon keep whatever
                    // state they had reached.
                    e.printStackTrace();
                }
            }

            // On failure the phone row stays empty, and SdkSettings.smsStatus keeps whatever value
            // it had before.
            @Override
            public void onFailure() {
            }
        };

        // The client is built on SdkSettings.appContext rather than on the dialog's context.
        GosuApiClient apiClient = new GosuApiClient(SdkSettings.appContext);
        apiClient.fetchByKey(key, callback);
    }

    /**
     * Builds the full view tree and installs it as content. Everything runs inside one try block.
     * If any step throws, the exception is printed and the remaining steps, including
     * setContentView, are skipped. Child views are tied together by small literal ids:
     * RelativeLayout rules point at 1, 2, 4 and 5, and onClick switches on 3 and 6, so changing an
     * id means updating both sides.
     */
    private void buildLayout() {
        try {
            rootLayout = new RelativeLayout(this.context);
            // Taps outside the white panel land here and close the menu; contentLayout is
            // clickable, so taps inside it are consumed before they can reach this listener.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(rootParams);
            GradientDrawable baseDrawable = new GradientDrawable();
            baseDrawable.setShape(GradientDrawable.RECTANGLE);
            baseDrawable.setColor(Color.parseColor(SdkSettings.colorBlackTransparent));
            // Both selector states get the same drawable, so pressing the backdrop shows no visual
            // change.
            rootLayout.setBackground(UiUtils.createDrawableSelector(baseDrawable, baseDrawable));

            // Each icon is tried as a classpath resource first, then as an asset, then as a
            // drawable resource.
            Bitmap closeIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_close.png"));
            if (closeIcon == null) closeIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_close.png");
            if (closeIcon == null) closeIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_close);

            Bitmap lineDrawable = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
            if (lineDrawable == null) lineDrawable = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_line.png");
            if (lineDrawable == null) lineDrawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);

            Bitmap gosuIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_gosu.png"));
            if (gosuIcon == null) gosuIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_gosu.png");
            if (gosuIcon == null) gosuIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gosu);

            // Four items are appended with ids 0 to 3 in the same order, so each item's id equals
            // its grid position.
            this.menuItems = new ArrayList<>();
            Bitmap accountIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_setting.png"));
            if (accountIcon == null) accountIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_setting.png");
            if (accountIcon == null) accountIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_setting);

            ItemImage accountItem = new ItemImage(0,
                    GosuSDKUtils.isEnglishLanguage() ? "Account" : "Tài khoản",
                    accountIcon, lineDrawable, "");
            this.menuItems.add(accountItem);

            Bitmap eventIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_new.png"));
            if (eventIcon == null) eventIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_new.png");
            if (eventIcon == null) eventIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_new);

            ItemImage eventItem = new ItemImage(1,
                    GosuSDKUtils.isEnglishLanguage() ? "Event" : "Sự kiện",
                    eventIcon, lineDrawable, "");
            this.menuItems.add(eventItem);

            Bitmap giftcodeIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_gift.png"));
            if (giftcodeIcon == null) giftcodeIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_gift.png");
            if (giftcodeIcon == null) giftcodeIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gift);
            // Giftcode and Fanpage keep the same label in both languages.
            ItemImage giftcodeItem = new ItemImage(2, "Giftcode", giftcodeIcon, lineDrawable, "");
            this.menuItems.add(giftcodeItem);

            Bitmap fanpageIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_fanpage.png"));
            if (fanpageIcon == null) fanpageIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_fanpage.png");
            if (fanpageIcon == null) fanpageIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_fanpage);
            ItemImage fanpageItem = new ItemImage(3, "Fanpage", fanpageIcon, lineDrawable, "");
            this.menuItems.add(fanpageItem);

            Bitmap communityIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_public.png"));
            if (communityIcon == null) communityIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_public.png");
            if (communityIcon == null) communityIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_public);

            Bitmap videoIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_video.png"));
            if (videoIcon == null) videoIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_video.png");
            if (videoIcon == null) videoIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_video);

            RelativeLayout contentLayout = new RelativeLayout(this.context);
            // With no positioning rule, the panel sits at the top-left of rootLayout, dialogWidth
            // wide and dialogHeight tall.
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
            contentLayout.setLayoutParams(contentParams);
            contentLayout.setBackgroundColor(Color.WHITE);
            // Clickable and focusable so taps on the panel stop here instead of falling through to
            // rootLayout and closing the dialog.
            contentLayout.setClickable(true);
            contentLayout.setFocusable(true);
            this.rootLayout.addView(contentLayout);

            int buttonSize = GosuSDKUtils.dpToPx(this.context, 40.0F);
            int padding = GosuSDKUtils.dpToPx(this.context, 10.0F);

            this.headerLayout = new RelativeLayout(this.context);
            // Id 1 is the anchor for the header line placed below it.
            this.headerLayout.setId(1);
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(this.dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(padding, padding, padding, padding);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.headerLayout.setLayoutParams(headerParams);
            contentLayout.addView(this.headerLayout);

            this.headerIcon = new ImageView(this.context);
            this.headerIcon.setId(2);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.headerIcon.setLayoutParams(iconParams);
            this.headerIcon.setImageDrawable(GosuSDKUtils.getAppIcon(this.context));
            this.headerLayout.addView(this.headerIcon);

            this.titleText = new TextView(this.context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(padding, 0, padding, 0);
            // RIGHT_OF 2 places the title just after headerIcon.
            titleParams.addRule(RelativeLayout.RIGHT_OF, 2);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.titleText.setLayoutParams(titleParams);
            this.titleText.setTextSize(17.0F);
            this.titleText.setTypeface(null, Typeface.NORMAL);
            this.titleText.setTextColor(Color.parseColor(SdkSettings.colorAccentGold));
            // Non-guests see SdkSettings.lastUrl; guests see SdkSettings.userRegion followed by a
            // suffix picked by language. The same expression fills the ID row in
            // buildAccountPanel.
            String titleString = !GosuSDKUtils.getGuestFlag(this.context)
                    ? SdkSettings.lastUrl
                    : SdkSettings.userRegion + (GosuSDKUtils.isEnglishLanguage() ? SdkSettings.guestSuffix : SdkSettings.playNowSuffix);
            this.titleText.setText(titleString);
            this.headerLayout.addView(this.titleText);

            ImageView closeButton = new ImageView(this.context);
            closeButton.setId(3);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeParams);
            // A quarter of the button size on every side; for example, an 80px button gets 20px
            // padding, leaving a 40px square for the icon.
            closeButton.setPadding(buttonSize / 4, buttonSize / 4, buttonSize / 4, buttonSize / 4);
            closeButton.setScaleType(ImageView.ScaleType.CENTER);
            closeButton.setImageDrawable(UiUtils.createDrawableSelector(
                    GosuSDKUtils.bitmapToDrawable(this.context, closeIcon),
                    GosuSDKUtils.bitmapToDrawable(this.context, closeIcon)));
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            // Id 3 routes the tap to onClick, which closes the menu through dismissDialog.
            closeButton.setOnClickListener(this);
            this.headerLayout.addView(closeButton);

            ImageView lineImage = new ImageView(this.context);
            lineImage.setId(4);
            // One pixel high and placed BELOW the header (id 1); the grid and the account panel
            // are in turn placed BELOW this line (id 4).
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(this.dialogWidth, 1);
            lineParams.addRule(RelativeLayout.BELOW, 1);
            lineImage.setLayoutParams(lineParams);
            lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            lineImage.setImageDrawable(GosuSDKUtils.bitmapToDrawable(this.context, lineDrawable));
            contentLayout.addView(lineImage);

            this.bindContainer = new LinearLayout(this.context);
            this.bindContainer.setId(5);
            RelativeLayout.LayoutParams bindContainerParams = new RelativeLayout.LayoutParams(this.dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned to the panel bottom; the grid uses ABOVE 5, so it ends where this bar begins.
            bindContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.bindContainer.setLayoutParams(bindContainerParams);
            this.bindContainer.setGravity(Gravity.CENTER);
            this.bindContainer.setOrientation(LinearLayout.VERTICAL);
            this.bindContainer.setBackgroundColor(Color.WHITE);
            contentLayout.addView(this.bindContainer);

            ImageView topLine = new ImageView(this.context);
            RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(this.dialogWidth, GosuSDKUtils.dpToPx(this.context, 1.0F));
            topLine.setLayoutParams(topLineParams);
            topLine.setScaleType(ImageView.ScaleType.FIT_XY);
            topLine.setPadding(padding * 2, 0, padding * 2, 0);
            topLine.setImageDrawable(GosuSDKUtils.bitmapToDrawable(this.context, lineDrawable));
            this.bindContainer.addView(topLine);

            if (!GosuSDKUtils.getGuestFlag(this.context)) {
                // INVISIBLE rather than GONE keeps the bar's space, so the grid's bottom edge is
                // the same for guests and non-guests, and the hidden bind button receives no taps.
                this.bindContainer.setVisibility(View.INVISIBLE);
            }

            this.bindButton = new LinearLayout(this.context);
            this.bindButton.setId(6);
            RelativeLayout.LayoutParams bindButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bindButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            bindButtonParams.setMargins(padding, padding, padding, padding);
            this.bindButton.setLayoutParams(bindButtonParams);
            this.bindButton.setPadding(padding * 2, padding, padding * 2, padding);
            this.bindButton.setGravity(Gravity.CENTER);
            this.bindButton.setOrientation(LinearLayout.HORIZONTAL);
            // Id 6 makes onClick open BindAccountDialog and close this menu.
            this.bindButton.setOnClickListener(this);
            this.bindContainer.addView(this.bindButton);

            ImageView bindIcon = new ImageView(this.context);
            bindIcon.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize / 2, buttonSize / 2));
            bindIcon.setImageBitmap(gosuIcon);
            this.bindButton.addView(bindIcon);

            TextView bindText = new TextView(this.context);
            bindText.setText(GosuSDKUtils.isEnglishLanguage() ? "Bind ID" : "Liên kết tài khoản");
            bindText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            bindText.setTextColor(Color.BLACK);
            bindText.setTextSize(17.0F);
            bindText.setPadding(padding, 0, 0, 0);
            this.bindButton.addView(bindText);

            this.menuGrid = new GridView(this.context);
            this.menuGrid.setId(8);
            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(this.dialogWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            gridParams.addRule(RelativeLayout.BELOW, 4);
            gridParams.addRule(RelativeLayout.ABOVE, 5);
            this.menuGrid.setLayoutParams(gridParams);
            this.menuGrid.setBackgroundColor(Color.WHITE);
            this.menuGrid.setNumColumns(GridView.AUTO_FIT);
            // Example: a dialogWidth of 600px and padding of 20px give columns of (600 - 80) / 3 =
            // 173px. With 20px spacing, three columns need 559px and four need 752px, so AUTO_FIT
            // settles on three. STRETCH_COLUMN_WIDTH then widens them to fill the remaining 41px.
            this.menuGrid.setColumnWidth((dialogWidth - padding * 4) / 3);
            this.menuGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            this.menuGrid.setHorizontalSpacing(padding);
            this.menuGrid.setVerticalSpacing(padding);
            this.menuGrid.setGravity(Gravity.CENTER);
            this.menuGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Taps on cells go to onItemClick with the cell's position.
            this.menuGrid.setOnItemClickListener(this);
            contentLayout.addView(this.menuGrid);

            this.menuAdapter = new ImageListAdapter(this.context, this.menuItems);
            this.menuGrid.setAdapter(this.menuAdapter);
            this.menuAdapter.notifyDataSetChanged();

            // Both panels are added after the grid, so when made VISIBLE they draw over it and
            // take its taps. The web panel fills the whole content panel, header included, while
            // the account panel starts below the header line.
            this.buildWebPanel(contentLayout);
            this.buildAccountPanel(contentLayout);

            // Installed last, once every child has been added.
            this.setContentView(this.rootLayout);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the hidden account panel with three rows (ID, phone and password) plus a back button.
     * Icons come from the same classpath, asset and drawable fallback chain used in buildLayout.
     * Building the phone row calls loadSmsStatus, so each construction of this dialog issues one
     * status request.
     */
    private void buildAccountPanel(RelativeLayout parentLayout) throws IOException {
        Bitmap lineDrawable = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
        if (lineDrawable == null) lineDrawable = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_line.png");
        if (lineDrawable == null) lineDrawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);

        Bitmap accountIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_back1.png"));
        if (accountIcon == null) accountIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_back1.png");
        if (accountIcon == null) accountIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);

        Bitmap idIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_user.png"));
        if (idIcon == null) idIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_user.png");
        if (idIcon == null) idIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_user);

        Bitmap phoneIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_phone.png"));
        if (phoneIcon == null) phoneIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_phone.png");
        if (phoneIcon == null) phoneIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_phone);

        Bitmap passwordIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_lock.png"));
        if (passwordIcon == null) passwordIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_lock.png");
        if (passwordIcon == null) passwordIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_lock);

        Bitmap editIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_edit.png"));
        if (editIcon == null) editIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_edit.png");
        if (editIcon == null) editIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_edit);

        int buttonSize = GosuSDKUtils.dpToPx(this.context, 40.0F);
        int padding = GosuSDKUtils.dpToPx(this.context, 10.0F);

        this.accountPanel = new LinearLayout(this.context);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW 4 keeps the header and its close button visible above the panel.
        panelParams.addRule(RelativeLayout.BELOW, 4);
        this.accountPanel.setLayoutParams(panelParams);
        this.accountPanel.setBackgroundColor(Color.WHITE);
        this.accountPanel.setClickable(true);
        this.accountPanel.setFocusable(true);
        // Starts hidden; onItemClick position 0 shows it and onClick case 11 hides it again.
        this.accountPanel.setVisibility(View.GONE);
        this.accountPanel.setOrientation(LinearLayout.VERTICAL);
        this.accountPanel.setDividerPadding(GosuSDKUtils.isTablet(this.context) ? padding * 3 : padding);
        this.accountPanel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Tablets get three times the horizontal padding (30dp instead of 10dp); vertical padding
        // stays 10dp in both cases.
        if (GosuSDKUtils.isTablet(this.context)) {
            this.accountPanel.setPadding(padding * 3, padding, padding * 3, padding);
        } else {
            this.accountPanel.setPadding(padding, padding, padding, padding);
        }
        parentLayout.addView(this.accountPanel);

        RelativeLayout idLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize);
        idParams.setMargins(padding, padding, padding, padding);
        idLayout.setLayoutParams(idParams);
        idLayout.setBackgroundColor(Color.WHITE);
        idLayout.setPadding(0, padding, 0, 0);
        this.accountPanel.addView(idLayout);

        ImageView idIconView = new ImageView(this.context);
        idIconView.setId(11);
        RelativeLayout.LayoutParams idIconParams = new RelativeLayout.LayoutParams(buttonSize / 2, buttonSize / 2);
        idIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        idIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        idIconView.setLayoutParams(idIconParams);
        idIconView.setImageBitmap(idIcon);
        idLayout.addView(idIconView);

        TextView idLabelText = new TextView(this.context);
        idLabelText.setId(12);
        idLabelText.setText(GosuSDKUtils.isEnglishLanguage() ? "ID" : "Tài khoản");
        RelativeLayout.LayoutParams idLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        idLabelParams.addRule(RelativeLayout.RIGHT_OF, 11);
        idLabelParams.setMargins(padding, 0, padding, 0);
        idLabelText.setLayoutParams(idLabelParams);
        idLabelText.setTextColor(Color.BLACK);
        idLabelText.setTextSize(17.0F);
        idLayout.addView(idLabelText);

        TextView idValueText = new TextView(this.context);
        // Same choice as the header title: lastUrl for non-guests, region plus a language suffix
        // for guests.
        String idValue = !GosuSDKUtils.getGuestFlag(this.context)
                ? SdkSettings.lastUrl
                : SdkSettings.userRegion + (GosuSDKUtils.isEnglishLanguage() ? SdkSettings.guestSuffix : SdkSettings.playNowSuffix);
        idValueText.setText(idValue);
        RelativeLayout.LayoutParams idValueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF 12 places the value after the ID label.
        idValueParams.addRule(RelativeLayout.RIGHT_OF, 12);
        idValueText.setLayoutParams(idValueParams);
        idValueText.setTextColor(Color.parseColor(SdkSettings.colorAccentGold));
        idValueText.setTextSize(17.0F);
        idLayout.addView(idValueText);

        ImageView idLine = new ImageView(this.context);
        RelativeLayout.LayoutParams idLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.dpToPx(this.context, 1.0F));
        idLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        idLine.setLayoutParams(idLineParams);
        idLine.setScaleType(ImageView.ScaleType.FIT_XY);
        idLine.setImageBitmap(lineDrawable);
        idLayout.addView(idLine);

        RelativeLayout phoneLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize);
        phoneParams.setMargins(padding, padding, padding, padding);
        phoneLayout.setLayoutParams(phoneParams);
        phoneLayout.setBackgroundColor(Color.WHITE);
        phoneLayout.setPadding(0, 0, 0, 0);
        this.accountPanel.addView(phoneLayout);

        ImageView phoneIconView = new ImageView(this.context);
        phoneIconView.setId(13);
        RelativeLayout.LayoutParams phoneIconParams = new RelativeLayout.LayoutParams(buttonSize / 2, buttonSize / 2);
        phoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneIconView.setLayoutParams(phoneIconParams);
        phoneIconView.setImageBitmap(phoneIcon);
        phoneLayout.addView(phoneIconView);

        TextView phoneLabelText = new TextView(this.context);
        phoneLabelText.setId(14);
        phoneLabelText.setText(GosuSDKUtils.isEnglishLanguage() ? "Phonenumber" : "Số điện thoại");
        RelativeLayout.LayoutParams phoneLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneLabelParams.addRule(RelativeLayout.RIGHT_OF, 13);
        phoneLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneLabelParams.setMargins(padding, 0, padding, 0);
        phoneLabelText.setLayoutParams(phoneLabelParams);
        phoneLabelText.setTextColor(Color.BLACK);
        phoneLabelText.setTextSize(17.0F);
        phoneLayout.addView(phoneLabelText);

        // Its tap goes to onClick case 15, which opens PhoneBindDialog only when smsStatus is 0;
        // loadSmsStatus hides this icon for any other status.
        this.phoneEditIcon = new ImageView(this.context);
        this.phoneEditIcon.setId(15);
        RelativeLayout.LayoutParams phoneEditParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        phoneEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        phoneEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.phoneEditIcon.setLayoutParams(phoneEditParams);
        this.phoneEditIcon.setBackgroundColor(Color.TRANSPARENT);
        this.phoneEditIcon.setImageBitmap(editIcon);
        this.phoneEditIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.phoneEditIcon.setOnClickListener(this);
        phoneLayout.addView(this.phoneEditIcon);

        this.phoneText = new TextView(this.context);
        RelativeLayout.LayoutParams phoneTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneTextParams.addRule(RelativeLayout.RIGHT_OF, 14);
        // Placed between the label (14) and the edit icon (15); its text and color are set only by
        // loadSmsStatus.
        phoneTextParams.addRule(RelativeLayout.LEFT_OF, 15);
        phoneTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.phoneText.setLayoutParams(phoneTextParams);
        this.phoneText.setTextSize(17.0F);
        phoneLayout.addView(this.phoneText);

        // Called only after phoneText and phoneEditIcon exist, because its callback writes to
        // both.
        this.loadSmsStatus();

        ImageView phoneLine = new ImageView(this.context);
        RelativeLayout.LayoutParams phoneLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.dpToPx(this.context, 1.0F));
        phoneLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        phoneLine.setLayoutParams(phoneLineParams);
        phoneLine.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneLine.setImageBitmap(lineDrawable);
        phoneLayout.addView(phoneLine);

        RelativeLayout passwordLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize);
        passwordParams.setMargins(padding, padding, padding, padding);
        passwordLayout.setLayoutParams(passwordParams);
        passwordLayout.setBackgroundColor(Color.WHITE);
        passwordLayout.setPadding(0, 0, 0, 0);
        this.accountPanel.addView(passwordLayout);

        ImageView passwordIconView = new ImageView(this.context);
        passwordIconView.setId(16);
        RelativeLayout.LayoutParams passwordIconParams = new RelativeLayout.LayoutParams(buttonSize / 2, buttonSize / 2);
        passwordIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        passwordIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordIconView.setLayoutParams(passwordIconParams);
        passwordIconView.setImageBitmap(passwordIcon);
        passwordLayout.addView(passwordIconView);

        TextView passwordLabelText = new TextView(this.context);
        passwordLabelText.setId(17);
        passwordLabelText.setText(GosuSDKUtils.isEnglishLanguage() ? "Password" : "Mật khẩu");
        RelativeLayout.LayoutParams passwordLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // getId() returns the id set just above (16 here, and 17 and 18 for the value text below),
        // so these rules stay in step with the setId calls.
        passwordLabelParams.addRule(RelativeLayout.RIGHT_OF, passwordIconView.getId());
        passwordLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordLabelParams.setMargins(padding, 0, padding, 0);
        passwordLabelText.setLayoutParams(passwordLabelParams);
        passwordLabelText.setTextColor(Color.BLACK);
        passwordLabelText.setTextSize(17.0F);
        passwordLayout.addView(passwordLabelText);

        this.passwordEditIcon = new ImageView(this.context);
        this.passwordEditIcon.setId(18);
        RelativeLayout.LayoutParams passwordEditParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        passwordEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.passwordEditIcon.setLayoutParams(passwordEditParams);
        this.passwordEditIcon.setBackgroundColor(Color.BLUE);
        this.passwordEditIcon.setImageBitmap(editIcon);
        this.passwordEditIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Its tap goes to onClick case 18, which runs the guest and Facebook checks before
        // requestPasswordChange.
        this.passwordEditIcon.setOnClickListener(this);
        passwordLayout.addView(this.passwordEditIcon);

        this.passwordText = new TextView(this.context);
        RelativeLayout.LayoutParams passwordTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordTextParams.addRule(RelativeLayout.RIGHT_OF, passwordLabelText.getId());
        passwordTextParams.addRule(RelativeLayout.LEFT_OF, this.passwordEditIcon.getId());
        passwordTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.passwordText.setLayoutParams(passwordTextParams);
        this.passwordText.setTextColor(Color.BLACK);
        // A fixed mask; no password is fetched or shown.
        this.passwordText.setText("●●●●●●●●●");
        this.passwordText.setTextSize(17.0F);
        passwordLayout.addView(this.passwordText);

        ImageView passwordLine = new ImageView(this.context);
        RelativeLayout.LayoutParams passwordLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.dpToPx(this.context, 1.0F));
        passwordLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        passwordLine.setLayoutParams(passwordLineParams);
        passwordLine.setScaleType(ImageView.ScaleType.FIT_XY);
        passwordLine.setImageBitmap(lineDrawable);
        passwordLayout.addView(passwordLine);

        // The back arrow closes only this panel: onClick hides accountPanel for id 11, and the
        // grid underneath shows again.
        ImageView closeButton = new ImageView(this.context);
        closeButton.setId(11);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.setMargins(0, padding, 0, 0);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setImageBitmap(accountIcon);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        this.accountPanel.addView(closeButton);
    }

    /**
     * Builds the hidden web panel: a WebView filling the content panel above a bottom bar with a
     * back button. Grid positions 1 and 2 make it visible and load a URL; the back button resets
     * and hides it.
     */
    private void buildWebPanel(RelativeLayout parentLayout) throws IOException {
        Bitmap lineDrawable = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
        if (lineDrawable == null) lineDrawable = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_fl_line.png");
        if (lineDrawable == null) lineDrawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);

        Bitmap backIcon = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_ic_tk_back1.png"));
        if (backIcon == null) backIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_tk_back1.png");
        if (backIcon == null) backIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);

        this.webPanel = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webPanel.setLayoutParams(panelParams);
        this.webPanel.setBackgroundColor(Color.WHITE);
        this.webPanel.setClickable(true);
        this.webPanel.setFocusable(true);
        // Hidden until onItemClick shows it.
        this.webPanel.setVisibility(View.GONE);
        parentLayout.addView(this.webPanel);

        this.webBackBar = new LinearLayout(this.context);
        // Id 9 is the anchor for the WebView's ABOVE rule.
        this.webBackBar.setId(9);
        RelativeLayout.LayoutParams webBarParams = new RelativeLayout.LayoutParams(this.dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.webBackBar.setLayoutParams(webBarParams);
        this.webBackBar.setGravity(Gravity.CENTER);
        this.webBackBar.setOrientation(LinearLayout.VERTICAL);
        this.webBackBar.setBackgroundColor(Color.WHITE);
        this.webPanel.addView(this.webBackBar);

        int buttonSize = GosuSDKUtils.dpToPx(this.context, 40.0F);
        int padding = GosuSDKUtils.dpToPx(this.context, 10.0F);

        ImageView lineImage = new ImageView(this.context);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(this.dialogWidth, GosuSDKUtils.dpToPx(this.context, 1.0F));
        lineImage.setLayoutParams(lineParams);
        lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
        lineImage.setPadding(padding * 2, 0, padding * 2, 0);
        lineImage.setImageDrawable(GosuSDKUtils.bitmapToDrawable(this.context, lineDrawable));
        this.webBackBar.addView(lineImage);

        this.backButton = new LinearLayout(this.context);
        this.backButton.setId(10);
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backBtnParams.setMargins(padding, padding, padding, padding);
        this.backButton.setLayoutParams(backBtnParams);
        this.backButton.setPadding(padding * 3, padding, padding * 3, padding);
        this.backButton.setGravity(Gravity.CENTER);
        this.backButton.setOrientation(LinearLayout.HORIZONTAL);
        // Id 10 routes to onClick, which clears cache and history, loads an empty URL and hides
        // the panel.
        this.backButton.setOnClickListener(this);
        this.webBackBar.addView(this.backButton);

        ImageView backIconView = new ImageView(this.context);
        backIconView.setImageBitmap(backIcon);
        backIconView.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize / 2, buttonSize / 2));
        this.backButton.addView(backIconView);

        TextView backLabel = new TextView(this.context);
        backLabel.setText(GosuSDKUtils.isEnglishLanguage() ? "Back" : "Quay lại");
        backLabel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        backLabel.setTextColor(Color.BLACK);
        backLabel.setTextSize(17.0F);
        backLabel.setPadding(padding, 0, 0, 0);
        this.backButton.addView(backLabel);

        this.webView = new MyWebView(this.context);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE 9 keeps the page from extending under the back bar.
        webViewParams.addRule(RelativeLayout.ABOVE, 9);
        this.webView.setLayoutParams(webViewParams);
        this.webView.setBackgroundColor(Color.WHITE);
        // JavaScript is enabled for every page loaded in this panel.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScrolled(int left, int top, int oldLeft, int oldTop) {
                // Hide the back bar while scrolling down, show it again when scrolling up
                if (top > oldTop) {
                    webBackBar.setVisibility(View.GONE);
                } else {
                    // Also taken when top equals oldTop, as with a purely horizontal scroll.
                    webBackBar.setVisibility(View.VISIBLE);
                }
            }
        });
        this.webPanel.addView(this.webView);
    }

    /**
     * Builds and shows a three-button alert telling the user the ID is not active. The positive
     * button opens the support site with a VIEW intent, and the negative button deals with the
     * call permission. The neutral button has no listener, so it only closes the alert. The alert
     * is not cancelable, so the user must press one of these buttons.
     */
    private void showInactiveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Icon 0 means the alert shows no icon.
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(GosuSDKUtils.isEnglishLanguage() ? "Warning!" : "Thông báo!");
        if (GosuSDKUtils.isEnglishLanguage()) {
            builder.setMessage("You haven't active ID, please contact to support team \n- Hotline: 19000000\n- Web: http://support.example");
        } else {
            builder.setMessage("Bạn chưa kích hoạt tài khoản, vui lòng kiên hệ CSKH \n- Hotline: 19000000\n- Web: http://support.example");
        }
        builder.setPositiveButton(GosuSDKUtils.isEnglishLanguage() ? "Open web" : "Mở web", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://support.example"));
                ((Activity) context).startActivity(intent);
            }
        });
        builder.setNegativeButton(GosuSDKUtils.isEnglishLanguage() ? "Call" : "Gọi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From API 23 the CALL_PHONE permission is checked at runtime and requested when
                // not granted, with SdkSettings.requestCodeRecharge as the request code, so the
                // answer goes to the host Activity's onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:19000000"));
                    Activity activity = (Activity) context;
                    int permission = activity.checkSelfPermission(Manifest.permission.CALL_PHONE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SdkSettings.requestCodeRecharge);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:19000000"));
                    Activity activity = (Activity) context;
                }
            }
        });
        builder.setNeutralButton(GosuSDKUtils.isEnglishLanguage() ? "Close" : "Đóng", null);
        builder.show();
    }

    /**
     * Portrait screens (width below height) get the width minus 50dp; other screens get half the
     * width. The height is always the full value. Example in pixels: a 1080 by 1920 screen where
     * 50dp is 150px gives 930, and a 1920 by 1080 screen gives 960. Calling this after
     * construction changes the fields but not the layout params already built from them.
     */
    public void setDialogSize(int width, int height) {
        if (width < height) {
            this.dialogWidth = width - GosuSDKUtils.dpToPx(this.context, 50.0F);
        } else {
            this.dialogWidth = width / 2;
        }
        this.dialogHeight = height;
    }

    /**
     * closeListener is cleared after its first run. A second call, such as a root tap after the
     * close button, then only calls dismiss and never fires run again. Any exception from the
     * callback or from dismiss is swallowed.
     */
    public void dismissDialog() {
        try {
            // If run throws, the catch below is reached before closeListener is cleared and before
            // dismiss, so the dialog stays open and the callback stays pending.
            if (this.closeListener != null) {
                this.closeListener.run();
            }
            this.closeListener = null;
            this.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Ids come from setId calls in the build methods: 3 is the header close, 6 the bind
        // button, 10 the web back, 11 the account back, 15 the phone edit and 18 the password
        // edit. Any other id falls through with no action.
        switch (view.getId()) {
            case 3:
                this.dismissDialog();
                break;
            case 6:
                // The bind dialog is shown before this menu closes, so closeListener runs while
                // the new dialog is already up.
                new BindAccountDialog(2, this.context, this.listener).show();
                this.dismissDialog();
                break;
            case 10:
                // The WebView is reset before the panel hides, so the next opening starts with an
                // empty history and cache; if the next URL is empty, onItemClick loads nothing
                // new.
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadUrl("");
                webPanel.setVisibility(View.GONE);
                break;
            case 11:
                accountPanel.setVisibility(View.GONE);
                break;
            // SdkSettings.smsStatus is written by loadSmsStatus. Only status 0, meaning no phone
            // bound, opens PhoneBindDialog. In the other state the icon is INVISIBLE and receives
            // no clicks.
            case 15:
                if (SdkSettings.smsStatus == 0) {
                    new PhoneBindDialog(2, this.context, this.listener).show();
                    this.dismissDialog();
                }
                break;
            case 18:
                // When SdkSettings.initialized is true, a guest-ID warning is shown and no request
                // is sent.
                if (SdkSettings.initialized) {
                    if (GosuSDKUtils.isEnglishLanguage()) {
                        GosuSdkCore.instance.showAlert("Warning!", "Can't change password because you're using guest ID");
                    } else {
                        GosuSdkCore.instance.showAlert("Thông báo!", "Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản chơi ngay.");
                    }
                } else {
                    if (SdkSettings.lastUrl.endsWith("@facebook.com")) {
                        if (GosuSDKUtils.isEnglishLanguage()) {
                            GosuSdkCore.instance.showAlert("Warning!", "Can't change password because you're using Facebook ID");
                        } else {
                            GosuSdkCore.instance.showAlert("Thông báo!", "Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản Facebook.");
                        }
                    } else {
                        this.requestPasswordChange();
                    }
                }
                break;
        }
    }

    /**
     * Maps the tapped grid position to an action in menuItems order. Position 0 shows
     * accountPanel, positions 1 and 2 show webPanel and load SdkSettings.eventUrl or giftcodeUrl,
     * and position 3 opens SdkSettings.fanpageUrl outside the app. Any exception, such as no app
     * able to handle the fanpage URL, is printed and the tap has no further effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (position) {
                case 0:
                    accountPanel.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    // The panel opens even when the URL in SdkSettings.eventUrl is empty. In
                    // that case nothing new is loaded.
                    webPanel.setVisibility(View.VISIBLE);
                    if (webView != null && SdkSettings.eventUrl.length() > 0) {
                        // A fresh WebViewClient is set before each load, so links followed inside
                        // the page open in this WebView instead of being handed to another app.
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(SdkSettings.eventUrl);
                    }
                    break;

                case 2:
                    webPanel.setVisibility(View.VISIBLE);
                    if (webView != null && SdkSettings.giftcodeUrl.length() > 0) {
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(SdkSettings.giftcodeUrl);
                    }
                    break;

                case 3: {
                    String fanpageUrl = SdkSettings.fanpageUrl;
                    if (fanpageUrl != null && fanpageUrl.length() > 0) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(SdkSettings.fanpageUrl));
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                }

                case 4:
                case 5:
                    // This alert is in English whatever the language setting.
                    GosuSdkCore.instance.showAlert("Warning!", "Coming soon");
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
