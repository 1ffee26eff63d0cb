/*
 * Shows a dialog that asks for an account ID and requests a password-reset OTP for it. The
 * constructor sizes the dialog with setDialogSize, builds the view tree with buildLayout, and only
 * then sets it as content, because every child size comes from dialogWidth and dialogHeight.
 * onClick dispatches on view id. Id 1 goes back to LoginDialog. Id 2 checks the input and calls
 * submitRequest, which posts the account to the OTP endpoint. On server code 1 it hands off to
 * ResetPasswordDialog; any other result shows an alert and keeps this dialog open. The loading
 * indicator is turned on in onStart and off in both onSuccess and onError.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout uses left-based rules such as ALIGN_PARENT_LEFT rather than start-based ones, which
 * this lint suppression covers.
 */
@SuppressLint("RtlHardcoded")
public class PasswordResetDialog extends Dialog implements View.OnClickListener{

	/**
	 * Pixel sizes written by setDialogSize. buildLayout divides dialogHeight into five equal row
	 * units, so it must run after the sizes are set.
	 */
	private int dialogWidth, dialogHeight;
	/**
	 * Used to create every view, to reach the input method service, and passed on to the next
	 * dialog.
	 */
	private Context context;
	private LinearLayout container;
	/**
	 * Never invoked here; it is handed unchanged to LoginDialog or ResetPasswordDialog.
	 */
	private LoginDialog.LoginCallback listener;

	public EditText accountInput;

	public PasswordResetDialog(Context context, LoginDialog.LoginCallback listener) {
		super(context);
		this.context = context;
		this.listener = listener;

		// A window feature must be requested before content is added, so this has to precede
		// setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		// A fully transparent window background leaves only the rounded container drawable
		// visible.
		colorDrawable.setAlpha(0);
		this.getWindow().setBackgroundDrawable(colorDrawable);

		setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
		buildLayout();
		setContentView(container);

		//prevent back key
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the ACTION_UP of the back key stops the dialog's own back handling
				// from closing it; all other keys return false and pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					return true; // Don't dismiss dialog when hit back
				}
				return false;
			}
		});
		// With back and outside touches both blocked, the dialog closes only through the back icon
		// or a successful submit.
		setCanceledOnTouchOutside(false);
	}

	private void submitRequest() {

		// The trimmed text is what gets sent, and what the empty check in onClick tests.
		final String account = accountInput.getText().toString().trim();

		// onStart shows the loading indicator, and both onSuccess and onError hide it before
		// showing any result.
		RequestCallback callback = new RequestCallback() {
			@Override
			public void onSuccess(int statusCode, String data) {

				GosuSdkCore.instance.showLoading(context, false);
				try {
					JSONObject json = new JSONObject(data);
					// The "code" field is read as a string and parsed to an int; only 1 counts as
					// success.
					int resultCode = Integer.parseInt(json.getString("code"));
					if(resultCode == 1) {
						String message = json.getString("msg");

						// The trimmed account and the server's "msg" are passed forward, and the
						// new dialog is shown before this one is dismissed.
						new ResetPasswordDialog(1, context, account, message, listener).show();

						PasswordResetDialog.this.dismiss(); // ok --> dismiss this dialog
					} else {
						// The failure alert includes the server's code, and this dialog stays open
						// so the user can retry.
						if (GosuSDKUtils.isEnglishLanguage()){
							GosuSdkCore.instance.showAlert("Fail!", "Your account is not registered with email or something wrong. (error_code: " + resultCode + ")");
						} else{
							GosuSdkCore.instance.showAlert("Thông báo!", "Tài khoản chưa đăng ký email để lấy mã OTP hoặc email không đúng. (error_code: " + resultCode + ")");
						}
					}

				}catch (JSONException e) {
					// A body that is not JSON, or that lacks "code" or "msg", lands here and shows
					// an alert without any error code.
					if (GosuSDKUtils.isEnglishLanguage()){
						GosuSdkCore.instance.showAlert("Fail!", "Sorry, your request has failed, please try again.");
					} else{
						GosuSdkCore.instance.showAlert("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại.");
					}
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Every transport failure shows the fixed error_code -3, whatever errorCode was
				// passed in.
				GosuSdkCore.instance.showLoading(context, false);

				if (GosuSDKUtils.isEnglishLanguage()){
					GosuSdkCore.instance.showAlert("Error!", "Sorry, your request has failed, please try again. (error_code: -3)");
				} else{
					GosuSdkCore.instance.showAlert("Lỗi!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
				}

			}

			@Override
			public void onStart(int statusCode) {
				GosuSdkCore.instance.showLoading(context, true);
			}

		};
		// The request body is built from the trimmed account, and the response is handled by the
		// callback above.
		new HttpRequestTask(callback).queuePost(0, APIGateway.sendOtpUrl, GosuSDKUtils.buildEmailParams(account));
	}

	/**
	 * Both branches size the width from the shorter screen side. For example, a 1080x1920 phone
	 * gives 1080-60 = 1020 px wide and 1020*2/3 = 680 px high. Tablets use 60dp plus half the
	 * shorter side instead.
	 */
	public void setDialogSize(int screenWidth, int screenHeight) {
		if(GosuSDKUtils.isTablet(context)){
			dialogWidth = (int) UiUtils.dpToPx(60, context) + (Math.min(screenWidth, screenHeight)/2);
		} else{
			if(screenWidth < screenHeight){
				dialogWidth = screenWidth - 60;
			}else{
				dialogWidth = screenHeight - 80;
			}
		}
		dialogHeight = dialogWidth *2 / 3;
	}

	/**
	 * Hides the soft keyboard when a touch is released outside the EditText that had focus before
	 * the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is read before dispatch, so the check uses the field that was focused when this
		// touch arrived.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);

			// Converts the raw screen position into the view's parent coordinates. For example, a
			// view at screen x 100 with left 30, tapped at rawX 50, gives 50+30-100 = -20, which
			// is less than 30, so the tap is outside.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];
			if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft()
					|| x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				((InputMethodManager) context.getSystemService(
						Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	public void buildLayout() {
		// setBackground exists only from API 16. The branch below uses setBackgroundDrawable on
		// older levels, and the NewApi suppression covers this method.
		int android_api_version = android.os.Build.VERSION.SDK_INT;

		container = new LinearLayout(context);
		GradientDrawable drawableContainer = new GradientDrawable();
		drawableContainer.setShape(GradientDrawable.RECTANGLE);
		drawableContainer.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
		drawableContainer.setCornerRadius(UiUtils.dpToPx(5, context));
		drawableContainer.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));

		//init container params
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		container.setLayoutParams(cParams);
		if(android_api_version < 16) {
			container.setBackgroundDrawable(drawableContainer);
		}else {
			container.setBackground(drawableContainer);
		}

			// Holds three rows of height, 2*height and 2*height, which is five units summing to
			// about dialogHeight. With 680 px that is 136 + 272 + 272.
			LinearLayout firstLayout = new LinearLayout(context);
			LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			firstLayoutParams.setMargins(0,0,0,0);
			firstLayout.setLayoutParams(firstLayoutParams);
			firstLayout.setOrientation(LinearLayout.VERTICAL);
			firstLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			container.addView(firstLayout);

			int height = dialogHeight / 5;
			int paddingHorizontal = (int)UiUtils.dpToPx(30, context);

			// Padding for the back icon on each side. For example, 136/4 = 34, which leaves a 68
			// px image area inside the 136 px square.
			int buttonSize = height / 4;

			//prepare content for layout
			RelativeLayout topLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, height);
			topLayoutParams.setMargins(0, 0, 0, 0);
			topLayout.setLayoutParams(topLayoutParams);
			firstLayout.addView(topLayout);


			//title
			TextView txtTitle = new TextView(context);
			RelativeLayout.LayoutParams tParams =
					new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			txtTitle.setLayoutParams(tParams);
			txtTitle.setText(GosuSDKUtils.isEnglishLanguage() ? "Forgot Password" : "Quên Mật Khẩu");
			txtTitle.setTextSize(19);
			txtTitle.setTypeface(null, Typeface.BOLD);
			txtTitle.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			topLayout.addView(txtTitle);


			//create button back
			Bitmap btnBack = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
			if(btnBack == null) {
				btnBack = GosuSDKUtils.decodeAsset(getContext(), "gss_btn_back_normal.png");
			}
			if(btnBack == null) {
				btnBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
			}

			ImageView imgBtnBack = new ImageView(context);
			// onClick dispatches on ids 1 (back) and 2 (submit). The views also given ids 1 and 2
			// (layId, ivId) never get this listener, so they do not reach that switch.
			imgBtnBack.setId(1);
			RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(height, height);
			bParams.addRule(RelativeLayout.CENTER_VERTICAL);
			bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgBtnBack.setScaleType(ImageView.ScaleType.CENTER);
			imgBtnBack.setAdjustViewBounds(true);
			imgBtnBack.setPadding(buttonSize, buttonSize, buttonSize, buttonSize);
			imgBtnBack.setLayoutParams(bParams);
			imgBtnBack.setImageDrawable(UiUtils.createDrawableSelector(GosuSDKUtils.bitmapToDrawable(context, btnBack), GosuSDKUtils.bitmapToDrawable(context, btnBack)));
			imgBtnBack.setBackgroundColor(Color.TRANSPARENT);
			imgBtnBack.setOnClickListener(this);
			topLayout.addView(imgBtnBack);


			//========ID================
			//prepare content for layout
			RelativeLayout middleLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, height *2);
			middleLayout.setLayoutParams(middleLayoutParams);
			firstLayout.addView(middleLayout);

			//tạo layout ID
			RelativeLayout layId = new RelativeLayout(context);
			layId.setId(1);
			RelativeLayout.LayoutParams IdParams =  new RelativeLayout.LayoutParams(dialogWidth, height);
			IdParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			IdParams.setMargins(0, 0, 0, 0);
			layId.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
			layId.setLayoutParams(IdParams);
			middleLayout.addView(layId);


			//load icon ID
			Bitmap iconId = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_ic_user.png"));
			if(iconId == null) {
				iconId = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_user.png");
			}
			if(iconId == null) {
				iconId = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
			}
			ImageView ivId = new ImageView(context);
			ivId.setId(2);
			// The icon is a square one third of the row height.
			RelativeLayout.LayoutParams ivIdParams = new RelativeLayout.LayoutParams(height/3, height/3); //hinh vuong
			ivIdParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivIdParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivIdParams.setMargins(0, 0, 0, 0);
			ivId.setPadding(0,0,0,0);
			ivId.setLayoutParams(ivIdParams);
			ivId.setImageBitmap(iconId);
			layId.addView(ivId);

			//tạo ô nhập liệu
			accountInput = new EditText(context);
			// MATCH_PARENT combined with RIGHT_OF fills the row width left after the icon, inside
			// layId's horizontal padding.
			RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - 10);
			eParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// This rule locates the icon by its id 2, so the icon needs that id among layId's
			// children; the Submit button's id 2 sits under a different parent.
			eParams.addRule(RelativeLayout.RIGHT_OF, ivId.getId());
			eParams.setMargins(0,0,0,0);
			accountInput.setLayoutParams(eParams);
			accountInput.setPadding(paddingHorizontal/3, 0, 0, 0);
			accountInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "ID" : "Tài khoản");
			accountInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
			accountInput.setSingleLine(true);
			accountInput.setBackgroundColor(Color.TRANSPARENT);
			accountInput.setTextColor(Color.BLACK);
			// NO_EXTRACT_UI stops the keyboard from switching to full-screen extracted editing in
			// landscape.
			accountInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			layId.addView(accountInput);

			//dưới ô nhập liệu
			View viewDash = new View(context);
			RelativeLayout.LayoutParams vParams =
					new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UiUtils.dpToPx(1, context));
			// A 1dp underline pinned to the bottom of the input row.
			vParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewDash.setLayoutParams(vParams);
			viewDash.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
			layId.addView(viewDash);


			//========SUBMIT================
			RelativeLayout lastLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams lastLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, height*2);
			lastLayout.setLayoutParams(lastLayoutParams);
			firstLayout.addView(lastLayout);

			// Half the width left inside the horizontal padding, minus 6. For example, 1020 px
			// with 60 px padding gives (1020-120)/2-6 = 444.
			int dBtnWidth = (dialogWidth - 2*paddingHorizontal)/2 - 6;
			//tạo button
			GradientDrawable btnStyle = new GradientDrawable();
			btnStyle.setShape(GradientDrawable.RECTANGLE);
			// A corner radius of half the button height rounds both ends fully.
			btnStyle.setCornerRadius(height/2);
			btnStyle.setColor(Color.parseColor(SdkSettings.colorDarkText));

			Button btnNext = new Button(context);
			btnNext.setId(2);
			RelativeLayout.LayoutParams nParams =
					new RelativeLayout.LayoutParams(dBtnWidth, height);
			nParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			nParams.setMargins(0,0,0,0);
			btnNext.setPadding(0, 0, 0, 0);
			btnNext.setLayoutParams(nParams);
			btnNext.setBackground(UiUtils.createDrawableSelector(btnStyle, btnStyle));
			btnNext.setText(GosuSDKUtils.isEnglishLanguage() ? "Submit" : "Gửi");
			// Clearing the transformation shows the label as written instead of a button's default
			// all-caps.
			btnNext.setTransformationMethod(null);
			btnNext.setTextSize(17);
			btnNext.setTypeface(null, Typeface.NORMAL);
			btnNext.setTextColor(Color.parseColor(SdkSettings.colorWhite));
			btnNext.setSelected(true);
			btnNext.setOnClickListener(this);
			lastLayout.addView(btnNext);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

			case 1:
				// The login dialog is shown first and this one is dismissed after, passing along
				// the same callback.
				new LoginDialog(context, listener).show();
				dismiss();
				break;

			case 2:

				// Trimming means whitespace-only input shows the field error and sends no request.
				if(accountInput.getText().toString().trim().equals("")){
					accountInput.setError(GosuSDKUtils.isEnglishLanguage() ? "Please enter your ID." : "Vui lòng nhập tài khoản");
				}else {
					submitRequest();
				}

				break;
		}
	}

}
