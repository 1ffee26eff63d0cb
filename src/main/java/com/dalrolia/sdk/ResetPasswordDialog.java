/*
 * Shows a square dialog where a user types an OTP code sent to their email and a new password
 * twice, then submits them with the account id through GosuApiClient.recoverPassword. The
 * constructor masks the email, sizes the dialog from the SdkSettings screen size, and builds the
 * whole view tree in code through buildLayout. It blocks both the back key and outside taps, so
 * the header back icon and a successful submit are the only ways out. onClick routes by view id:
 * id 1 goes back, id 9 opens the SMS composer, and id 8 validates the fields and sends them. The
 * mode field picks which dialog opens next, and the static current field is set to each new
 * instance.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's RTL warning is suppressed because every row is placed with left-based rules such as
 * ALIGN_PARENT_LEFT and RIGHT_OF instead of start/end rules.
 */
@SuppressLint("RtlHardcoded")
public class ResetPasswordDialog extends Dialog implements View.OnClickListener{
    /**
     * Pixel sizes of the dialog, filled by setDialogSize. buildLayout derives every row, icon and
     * button size from them, so setDialogSize must run first, as the constructor does. Otherwise
     * every size would be zero.
     */
    private int width;
    private int height;
    private Context context;
    /**
     * Any value other than 0 or 1 makes both back and success just dismiss without opening another
     * dialog.
     */
    private int mode;// 0: return to AccountDialog, 1: return to PasswordResetDialog (back) or LoginDialog (after success)
    private LinearLayout container;
    private LoginDialog.LoginCallback listener;
    private String accountId;
    private String maskedEmail;
    /**
     * The three inputs are created in buildLayout and stay null until it runs. onClick reads and
     * trims their text when id 8 is tapped.
     */
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public EditText otpInput;
    /**
     * Assigned in the constructor and never cleared in this class, so after dismiss it still
     * refers to the old dialog until another one is built.
     */
    public static ResetPasswordDialog current=null;
    /**
     * pos becomes mode. id is sent to the server on submit and appended to the SMS body. mskEml is
     * masked further and shown in the OTP message row.
     */
    public ResetPasswordDialog(int pos, Context ctx, String id, String mskEml, LoginDialog.LoginCallback cb) {
        super(ctx);
        this.context = ctx;
        this.listener = cb;
        this.accountId = id;
        this.maskedEmail = mskEml;
        this.mode = pos;
        current = this;
        // Resets a shared static flag on every construction, so any other code that reads
        // SdkSettings.isSandbox sees false once this dialog has been created.
        SdkSettings.isSandbox=false;

        if (maskedEmail!=null && maskedEmail.length()>4)
        {
            maskedEmail="●●●●"+maskedEmail.substring(3,maskedEmail.length());
        }
        // requestWindowFeature must be called before setContentView adds any content, so the title
        // bar is removed here first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only the rounded container drawn by
        // buildLayout visible.
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        color.setAlpha(0);
        getWindow().setBackgroundDrawable(color);

        // Sizes are computed before buildLayout because the layout reads width and height when it
        // creates its LayoutParams.
        setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
        buildLayout(); // for draw viewgroup contain in popup
        setContentView(container); // set view contain in popup

        setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Dialog acts on back at key-up. Returning true for ACTION_UP consumes that event,
                // so the back key never cancels the dialog. Key-down still returns false and
                // passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        // Together with the key listener, this leaves the header back icon or a successful reset
        // as the ways the dialog closes.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the device's messaging app with the recipient and body pre-filled through
     * ACTION_SENDTO, and the user's app does the sending. The body is a fixed prefix followed by
     * accountId.
     */
    private void sendOtpSms(Activity cx)
    {
        Uri uri = Uri.parse("smsto:6058");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        String message = "XN "+"DT "+accountId;
        intent.putExtra("sms_body",message);
        cx.startActivity(intent);
    }

    /*=====================================================================================================
     * Method: setDialogSize
     * Description: set size popup
     * Return: void.
    =====================================================================================================*/
    public void setDialogSize(int a, int b)
    {
        // On tablets, the width is half the shorter screen side plus 60 dp. For example, a
        // 1600x2560 screen gives 800 plus the pixel value of 60 dp.
        if (GosuSDKUtils.isTablet(context)){
            width = ((Math.min(a,b)/2)+(int)UiUtils.dpToPx(60,context));
        }else if(a<b){
            // In portrait (a < b) the width is the screen width minus 60 px, so 1080x1920 gives
            // 1020. In landscape it is the shorter side minus 80 px.
            width = a-60;
        }else{
            width = b-80;
        }
        // The dialog is always square, and buildLayout splits this height into 7 header-height
        // rows.
        height = width;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evx)
    {
        // Focus is read before dispatch so the check below only runs if an EditText was focused
        // when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(evx);
        if (v instanceof EditText) {
            // Focus is read again after dispatch because the touch may have moved it to another
            // field, and that field's bounds are the ones tested.
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are converted into the focused view's parent coordinates, so
            // they can be compared with getLeft/getRight/getTop/getBottom.
            float x = evx.getRawX() + w.getLeft() - scrcoords[0];
            float y = evx.getRawY() + w.getTop() - scrcoords[1];
            // The keyboard is hidden only when a finger lifts outside the focused field's bounds.
            // Taps inside the field keep it open.
            if (evx.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                @SuppressLint("WrongConstant") InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The result of normal dispatch is returned unchanged, so hiding the keyboard never
        // consumes the touch.
        return ret;
    }

    /*=====================================================================================================
     * Method: buildLayout
     * Description: Build layout for popup
     * Return: void.
    =====================================================================================================*/
    @SuppressLint("NewApi")
    public void buildLayout()
    {
        // The API level picks between the old and new background setter below.
        @SuppressLint({"NewApi", "LocalSuppress"}) final int sdk = android.os.Build.VERSION.SDK_INT;

        //container
        container = new LinearLayout(context);
        // A rounded white card with a 1 px border and 5 dp corners, which forms the visible body
        // of the otherwise transparent dialog.
        GradientDrawable gb = new GradientDrawable();
        gb.setShape(GradientDrawable.RECTANGLE);
        gb.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
        gb.setCornerRadius(UiUtils.dpToPx(5, context));
        gb.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);
        container.setLayoutParams(containerParams);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (sdk < 16){
            container.setBackgroundDrawable(gb);
        }else{
            container.setBackground(gb);
        }

            LinearLayout formLayout = new LinearLayout(context);
            LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(width, height);
            formParams.setMargins(0, 0, 0, 0);
            formLayout.setLayoutParams(formParams);
            formLayout.setOrientation(LinearLayout.VERTICAL);
            formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(formLayout);

            // The layout is 7 equal rows: 1 header, 4 body and 2 for the button area. With a 1020
            // px dialog, headerHeight is 145, defaultMargin is 36, and the three areas take
            // 145+580+290 = 1015 px.
            int headerHeight = height/7;
            int defaultPadding = (int)UiUtils.dpToPx(30, context);
            int defaultMargin = headerHeight/4;



            // HEADER
            RelativeLayout rlTitle = new RelativeLayout(context);
            RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, headerHeight);
            lpTitle.setMargins(0, 0, 0, 0);
            rlTitle.setLayoutParams(lpTitle);
            formLayout.addView(rlTitle);

            TextView tvTitle = new TextView(context);
            RelativeLayout.LayoutParams rlTvTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlTvTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvTitle.setLayoutParams(rlTvTitle);
            tvTitle.setText(GosuSDKUtils.isEnglish()? "Reset Password" : "Đổi Mật Khẩu");
            tvTitle.setTextSize(19);
            tvTitle.setTypeface(null, Typeface.NORMAL);
            tvTitle.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            rlTitle.addView(tvTitle);


            // Each icon is tried from the classpath, then from app assets, then from the drawable
            // resources. Each later source is used only if the earlier ones gave no bitmap.
            Bitmap icon = null;
            // Load from classpath
            InputStream ins = null;
            ins = getClass().getResourceAsStream("/icons/gss_btn_back_normal.png");
            if (ins!=null){
                icon = GosuSDKUtils.decodeAndClose(ins);
            }
            // Load assets
            if (icon==null){
                icon = GosuSDKUtils.decodeAsset(getContext(), "gss_btn_back_normal.png");
            }
            // Load Resource
            if (icon==null)
            {
                icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
            }
            ImageView ivBack = new ImageView(context);
            // Id 1 is what onClick treats as the back button.
            ivBack.setId(1);
            RelativeLayout.LayoutParams lpIvBack = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
            lpIvBack.addRule(RelativeLayout.CENTER_VERTICAL);
            lpIvBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpIvBack.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
            ivBack.setLayoutParams(lpIvBack);
            ivBack.setScaleType(ImageView.ScaleType.CENTER);
            ivBack.setAdjustViewBounds(true);

            // Both selector states use the same drawable, so the icon looks the same when pressed.
            ivBack.setImageDrawable(UiUtils.createDrawableSelector(GosuSDKUtils.bitmapToDrawable(context,icon),GosuSDKUtils.bitmapToDrawable(context,icon)));
            ivBack.setBackgroundColor(Color.TRANSPARENT);
            ivBack.setOnClickListener(this);
            rlTitle.addView(ivBack);


            // BODY
            RelativeLayout rlBody = new RelativeLayout(context);
            // The body holds four header-height rows stacked top to bottom: the OTP message, the
            // OTP input, the new password and the confirmation.
            RelativeLayout.LayoutParams rlBLP = new RelativeLayout.LayoutParams(width, headerHeight*4);
            rlBody.setLayoutParams(rlBLP);
            formLayout.addView(rlBody);

            RelativeLayout rlTV = new RelativeLayout(context);
            // This id is the same as the back icon's, but the two live in different parents. The
            // BELOW rule on the next row is resolved among rlBody's children, so it finds this
            // row. rlTV has no click listener, so it never triggers the back case.
            rlTV.setId(1);
            RelativeLayout.LayoutParams lpTV = new RelativeLayout.LayoutParams(width, headerHeight);
            lpTV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpTV.setMargins(0, 0, 0, 0);
            rlTV.setPadding(defaultPadding, 0, defaultPadding, 0);
            rlTV.setLayoutParams(lpTV);
            rlBody.addView(rlTV);


            TextView tvMS = new TextView(context);
            // Id 9 makes taps on this message open the SMS composer in onClick.
            tvMS.setId(9);
            RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
            tvMS.setLayoutParams(tvLp);
            tvMS.setTextSize(15);
            // The masked email is placed directly into the HTML string passed to Html.fromHtml,
            // with its own highlight color.
            String text= "<font color=#222222>* We have sent an OTP code to email </font><font color=#D79015>"+maskedEmail+"</font>";
            tvMS.setText(Html.fromHtml(GosuSDKUtils.isEnglish()? text : "<font color=#222222>* Chúng tôi đã gửi mã OTP tới email </font><font color=#D79015>"+maskedEmail+"</font>"));
            tvMS.setOnClickListener(this);
            rlTV.addView(tvMS);


            //KEY INPUT
            RelativeLayout rlKI = new RelativeLayout(context);
            rlKI.setId(2);
            RelativeLayout.LayoutParams lpKI = new RelativeLayout.LayoutParams(width, headerHeight);
            // The rows chain downward through ids 1, 2, 4 and 6. Each BELOW rule needs the
            // previous row's id set before it is read.
            lpKI.addRule(RelativeLayout.BELOW,rlTV.getId());
            lpKI.setMargins(0, 0, 0, 0);
            rlKI.setPadding(defaultPadding, 0, defaultPadding, 0);
            rlKI.setLayoutParams(lpKI);
            rlBody.addView(rlKI);

            // icon is reset so the fallback chain runs again. Without this, the non-null back icon
            // would skip every load and show the wrong image.
            icon = null;
            // Load from classpath
            ins = getClass().getResourceAsStream("/icons/gss_ic_key.png");
            if (ins!=null){
                icon = GosuSDKUtils.decodeAndClose(ins);
            }
            // Load assets
            if (icon==null){
                icon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_key.png");
            }
            // Load Resource
            if (icon==null)
            {
                icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_key);
            }


            ImageView ivKI = new ImageView(context);
            ivKI.setId(3);
            // Each row icon is a third of the row height, so 48 px in a 145 px row.
            RelativeLayout.LayoutParams lpIvKI = new RelativeLayout.LayoutParams(headerHeight / 3, headerHeight / 3);
            lpIvKI.addRule(RelativeLayout.CENTER_VERTICAL);
            lpIvKI.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpIvKI.setMargins(0, 0, 0, 0);
            ivKI.setPadding(0, 0, 0, 0);
            ivKI.setLayoutParams(lpIvKI);
            ivKI.setImageBitmap(icon);
            rlKI.addView(ivKI);

            otpInput = new EditText(context);
            // Inputs are 10 px shorter than their row, which leaves room for the 1 px underline
            // drawn 5 px above the row bottom.
            RelativeLayout.LayoutParams lpOtp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight -10);
            lpOtp.addRule(RelativeLayout.CENTER_VERTICAL);
            // RIGHT_OF uses ivKI's id 3, so the input fills the rest of the row after the icon.
            lpOtp.addRule(RelativeLayout.RIGHT_OF, ivKI.getId());
            lpOtp.setMargins(0, 0, 0, 0);
            otpInput.setLayoutParams(lpOtp);
            otpInput.setPadding(defaultPadding / 3, 0, 0, 0);
            otpInput.setHint(GosuSDKUtils.isEnglish()? "OTP Code" : "Mã OTP");
            otpInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
            otpInput.setSingleLine(true);
            otpInput.setBackgroundColor(Color.TRANSPARENT);
            otpInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            // NO_EXTRACT_UI keeps the keyboard from taking over the full screen in landscape. The
            // DONE action shows a finish key instead of next.
            otpInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rlKI.addView(otpInput);

            // A 1 px line in the dark text color, drawn along the bottom of the row as the field's
            // underline.
            View under4 = new View(context);
            RelativeLayout.LayoutParams lpUnder4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lpUnder4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpUnder4.setMargins(0, 0, 0, 5);
            under4.setLayoutParams(lpUnder4);
            under4.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
            rlKI.addView(under4);


            RelativeLayout rlPA = new RelativeLayout(context);
            rlPA.setId(4);
            RelativeLayout.LayoutParams lpPA = new RelativeLayout.LayoutParams(width, headerHeight);
            lpPA.addRule(RelativeLayout.BELOW, rlKI.getId());
            lpPA.setMargins(0, 0, 0, 0);
            rlPA.setPadding(defaultPadding, 0, defaultPadding, 0);
            rlPA.setLayoutParams(lpPA);
            rlBody.addView(rlPA);

            // icon is reset again so the next chain loads the password icon instead of keeping the
            // key icon.
            icon = null;
            // Load from classpath
            ins = getClass().getResourceAsStream("/icons/gss_ic_pass.png");
            if (ins!=null){
                icon = GosuSDKUtils.decodeAndClose(ins);
            }
            // Load assets
            if (icon==null){
                icon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_pass.png");
            }
            // Load Resource
            if (icon==null)
            {
                icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);
            }
            ImageView ivPA = new ImageView(context);
            ivPA.setId(5);
            RelativeLayout.LayoutParams lpIvPA = new RelativeLayout.LayoutParams(headerHeight / 3, headerHeight / 3);
            lpIvPA.addRule(RelativeLayout.CENTER_VERTICAL);
            lpIvPA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpIvPA.setMargins(0, 0, 0, 0);
            ivPA.setPadding(0, 0, 0, 0);
            ivPA.setLayoutParams(lpIvPA);
            ivPA.setImageBitmap(icon);
            rlPA.addView(ivPA);

            newPasswordInput = new EditText(context);
            RelativeLayout.LayoutParams lpNewPassword = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight -10);
            lpNewPassword.addRule(RelativeLayout.CENTER_VERTICAL);
            lpNewPassword.addRule(RelativeLayout.RIGHT_OF, ivPA.getId());
            lpNewPassword.setMargins(0, 0, 0, 0);
            newPasswordInput.setLayoutParams(lpNewPassword);
            newPasswordInput.setPadding(defaultPadding / 3, 0, 0, 0);
            newPasswordInput.setHint(GosuSDKUtils.isEnglish()? "New password" : "Mật khẩu mới");
            newPasswordInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
            newPasswordInput.setSingleLine(true);
            newPasswordInput.setBackgroundColor(Color.TRANSPARENT);
            newPasswordInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            newPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rlPA.addView(newPasswordInput);

            View under5 = new View(context);
            RelativeLayout.LayoutParams lpUnder5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lpUnder5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpUnder5.setMargins(0, 0, 0, 5);
            under5.setLayoutParams(lpUnder5);
            under5.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
            rlPA.addView(under5);

            RelativeLayout rlKT = new RelativeLayout(context);
            rlKT.setId(6);
            RelativeLayout.LayoutParams lpKT = new RelativeLayout.LayoutParams(width, headerHeight);
            lpKT.addRule(RelativeLayout.BELOW, rlPA.getId());
            lpKT.setMargins(0, 0, 0, 0);
            rlKT.setPadding(defaultPadding, 0, defaultPadding, 0);
            rlKT.setLayoutParams(lpKT);
            rlBody.addView(rlKT);

            ImageView ivKT = new ImageView(context);
            ivKT.setId(7);
            RelativeLayout.LayoutParams lpIvKT = new RelativeLayout.LayoutParams(headerHeight / 3, headerHeight / 3);
            lpIvKT.addRule(RelativeLayout.CENTER_VERTICAL);
            lpIvKT.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpIvKT.setMargins(0, 0, 0, 0);
            ivKT.setPadding(0, 0, 0, 0);
            ivKT.setLayoutParams(lpIvKT);
            // No new load runs for this row. It reuses the password bitmap still held in icon from
            // the previous chain.
            ivKT.setImageBitmap(icon);
            rlKT.addView(ivKT);

            confirmPasswordInput = new EditText(context);
            RelativeLayout.LayoutParams lpConfirmPassword = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight -10);
            lpConfirmPassword.addRule(RelativeLayout.CENTER_VERTICAL);
            lpConfirmPassword.addRule(RelativeLayout.RIGHT_OF, ivKT.getId());
            lpConfirmPassword.setMargins(0, 0, 0, 0);
            confirmPasswordInput.setLayoutParams(lpConfirmPassword);
            confirmPasswordInput.setPadding(defaultPadding / 3, 0, 0, 0);
            confirmPasswordInput.setHint(GosuSDKUtils.isEnglish()? "Confirm new password" : "Nhập lại mật khẩu mới");
            confirmPasswordInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
            confirmPasswordInput.setSingleLine(true);
            confirmPasswordInput.setBackgroundColor(Color.TRANSPARENT);
            confirmPasswordInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            confirmPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rlKT.addView(confirmPasswordInput);

            View under6 = new View(context);
            RelativeLayout.LayoutParams lpUnder6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lpUnder6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpUnder6.setMargins(0, 0, 0, 5);
            under6.setLayoutParams(lpUnder6);
            under6.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
            rlKT.addView(under6);


            // BUTTON
            RelativeLayout rlButton = new RelativeLayout(context);
            // Two header-height rows, with the submit button centered in them.
            RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(width, headerHeight*2);
            rlButton.setLayoutParams(lpButton);
            formLayout.addView(rlButton);

            // The width is half the padded width minus 6 px. With width 1020 and a 90 px padding,
            // this gives (1020-180)/2-6 = 414.
            final int buttonWidth = (width - defaultPadding*2) /2 - 6;


            GradientDrawable gbSubmit = new GradientDrawable();
            gbSubmit.setShape(GradientDrawable.RECTANGLE);
            // A radius of half the button height rounds the ends into a pill.
            gbSubmit.setCornerRadius(headerHeight/2);
            gbSubmit.setColor(Color.parseColor(SdkSettings.colorDarkText));


            Button btnSubmit = new Button(context);
            // Id 8 is the submit case in onClick.
            btnSubmit.setId(8);
            RelativeLayout.LayoutParams lpSubmit = new RelativeLayout.LayoutParams(buttonWidth, headerHeight);
            lpSubmit.addRule(RelativeLayout.CENTER_IN_PARENT);
            lpSubmit.setMargins(0, 0, 0, 0);
            btnSubmit.setPadding(0, 0, 0, 0);
            btnSubmit.setLayoutParams(lpSubmit);
            btnSubmit.setBackground(UiUtils.createDrawableSelector(gbSubmit,gbSubmit));
            btnSubmit.setText(GosuSDKUtils.isEnglish()? "Submit" : "Gửi");
            // Clearing the transformation removes Button's default all-caps display, so the label
            // shows as written.
            btnSubmit.setTransformationMethod(null);
            btnSubmit.setTextSize(17);
            btnSubmit.setTypeface(null, Typeface.NORMAL);
            btnSubmit.setTextColor(Color.parseColor(SdkSettings.colorWhite));
            btnSubmit.setSelected(true);
            btnSubmit.setOnClickListener(this);
            rlButton.addView(btnSubmit);

    }

    /*=====================================================================================================
     * Method: onClick
     * Description: event click button
     * Return: void.
    =====================================================================================================*/
    @Override
    public void onClick(View arg0) {
        // Only the back icon (1), the message text (9) and the submit button (8) register this
        // listener, so those are the ids that reach here.
        int id = arg0.getId();
        switch (id) {
            case 1://BACK
                // Back opens the previous screen chosen by mode, then dismisses this one.
                if (this.mode == 0){
                    new AccountDialog(context, listener).show();
                }
                else if (this.mode == 1)
                {
                    new PasswordResetDialog(context, listener).show();
                }
                this.dismiss();
                break;
            case 9://Send sms
                // The cast requires the dialog to have been built with an Activity context,
                // because permission checks and startActivity need one.
                Activity cx = (Activity) context;
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (cx.checkSelfPermission(android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
                        // When permission is missing, it is requested and nothing is sent. This
                        // class does not handle the permission result, so the user must tap the
                        // message again after granting.
                        cx.requestPermissions(new String[]{android.Manifest.permission.SEND_SMS}, SdkSettings.requestCodeProfile);
                    }else {
                        sendOtpSms(cx);
                    }
                }else{
                    sendOtpSms(cx);
                }
                break;
            case 8://RESET
                // The checks run in order: OTP, then new password, then confirmation. The first
                // failure shows its error, clears the other two errors and stops, so only one
                // error shows at a time.
                if (otpInput.getText().toString().trim().length()<=0){
                    newPasswordInput.setError(null);
                    confirmPasswordInput.setError(null);
                    otpInput.setError(GosuSDKUtils.isEnglish()?"Please enter OTP code":"Vui lòng nhập mã OTP");
                    break;
                }
                // Length is measured after trimming, so "  abc12345  " counts as 8 characters and
                // passes.
                if (newPasswordInput.getText().toString().trim().length()<8){
                    newPasswordInput.setError(GosuSDKUtils.isEnglish()?"Password should be consist of 8-30 characters":"Mật khẩu tối thiểu 8 ký tự");
                    confirmPasswordInput.setError(null);
                    otpInput.setError(null);
                    break;
                }
                // The confirmation fails if it is under 8 characters or, once trimmed, differs
                // from the trimmed new password.
                if (confirmPasswordInput.getText().toString().trim().length()<8 || !newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())){
                    newPasswordInput.setError(null);
                    confirmPasswordInput.setError(GosuSDKUtils.isEnglish()? "Confirm password incorrect" : "Nhập lại mật khẩu không đúng");
                    otpInput.setError(null);
                    break;
                }
                // The trimmed values are the ones sent, matching what was validated.
                String newpass = newPasswordInput.getText().toString().trim();
                String otp = otpInput.getText().toString().trim();
                GosuApiClient httpClient = new GosuApiClient(context);
                httpClient.recoverPassword(this.accountId, newpass, otp, new GosuApiClient.ResultCallback() {
                    @Override
                    public void onSuccess6(String str) {
                        try {
                            JSONObject data = new JSONObject(str);
                            // getString throws JSONException if the key is missing, so a reply
                            // without "code" goes to the error alert below.
                            String code = data.getString("code");
                            // Only the code "1" counts as success. The next dialog then depends on
                            // mode: the account dialog for 0, the login dialog for 1.
                            if (code.equals("1") ){
                                if (mode == 0){
                                    new AccountDialog(context, listener).show();
                                } else if (mode == 1){
                                    new LoginDialog(context, listener).show();
                                }
                                // The next dialog is shown before this one is dismissed, which
                                // matches the back path.
                                dismiss();
                                if (GosuSDKUtils.isEnglish())
                                {
                                    GosuSdkCore.instance.showAlert("Success!", "Reset password successful.");
                                } else
                                {
                                    GosuSdkCore.instance.showAlert("Thông báo!", "Thay đổi mật khẩu thành công.");
                                }
                            } else {
                                // Any other code shows a failure alert and leaves this dialog open
                                // with its input, so the user can retry.
                                if (GosuSDKUtils.isEnglish())
                                {
                                    GosuSdkCore.instance.showAlert("Fail!", "Reset password fail, please try again.");
                                } else
                                {
                                    GosuSdkCore.instance.showAlert("Thông báo!", "Thay đổi mật khẩu thất bại, vui lòng thử lại.");
                                }
                            }
                        } catch (JSONException e) {
                            if (GosuSDKUtils.isEnglish())
                            {
                                GosuSdkCore.instance.showAlert("Error!", "Reset password fail, please try again.");
                            }else
                            {
                                GosuSdkCore.instance.showAlert("Lỗi!", "Không thể thay đổi mật khẩu, vui lòng thử lại.");
                            }

                        }
                        // The loading indicator is hidden after every success-path outcome,
                        // including the JSON error.
                        GosuSdkCore.instance.showLoading(context, false);
                    }

                    @Override
                    public void onFailure() {
                        GosuSdkCore.instance.showLoading(context, false);
                    }
                });
                // Loading is shown after the request is started and is hidden by whichever
                // callback runs.
                GosuSdkCore.instance.showLoading(context, true);
                break;
            default:
                break;
        }

    }
}
