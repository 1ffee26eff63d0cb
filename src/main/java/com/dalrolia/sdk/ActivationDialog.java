/*
 * Shows a fixed-size dialog, without a title bar, that asks the user to enter a one-time code sent
 * to the phone number held in SdkSettings. For when the code does not arrive, it also shows an SMS
 * syntax to send instead. The constructor sizes the dialog from the screen dimensions, buildViews
 * then creates the whole view tree in code, and onClick dispatches on the numeric view ids
 * assigned there. Submitting sends the phone number and the trimmed code through GosuApiClient. A
 * reply whose "code" is "1" is reported to the LoginDialog.LoginCallback, sets smsStatus, and may
 * open UserInfoDialog before this dialog closes. The secondary text button either opens
 * PhoneBindDialog and closes, or only closes, depending on showNextDialog.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener, so every clickable child shares one onClick and is told
 * apart by its id. The RtlHardcoded suppression covers the LEFT and RIGHT gravities and layout
 * rules used in buildViews.
 */
@SuppressLint("RtlHardcoded")
public class ActivationDialog extends Dialog implements View.OnClickListener{

	/**
	 * Created in buildViews during construction and read again on submit.
	 */
	private EditText otpInput;
	/**
	 * Receives onLoginSuccess after a successful activation and is handed unchanged to
	 * UserInfoDialog or PhoneBindDialog.
	 */
	private LoginDialog.LoginCallback callback;
	/**
	 * Also cast to Activity in the permission branch of onClick, so that branch requires an
	 * Activity context.
	 */
	private Context context;
	/**
	 * Pixel sizes set by setDialogSize; buildViews derives every row height and button width from
	 * them, so sizing must run before the views are built.
	 */
	private int dialogWidth, dialogHeight;
	private LinearLayout rootLayout;

	/**
	 * When true, success opens UserInfoDialog and the secondary button offers a fresh code through
	 * PhoneBindDialog; when false, that button only closes the dialog.
	 */
	private boolean showNextDialog = true;

	/**
	 * Holds the most recently constructed dialog, overwritten by each new one; nothing in this
	 * class clears it.
	 */
	public static ActivationDialog instance;

	public ActivationDialog(Context context, LoginDialog.LoginCallback callback, boolean showNextDialog)
	{
		super(context);
		this.context = context;
		this.callback = callback;
		this.showNextDialog = showNextDialog;
		instance = this;
		SdkSettings.isSandbox = true;

		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A white drawable with alpha 0 makes the window background fully transparent, so only the
		// rounded, stroked shape drawn by buildViews is visible.
		Drawable d = new ColorDrawable(Color.WHITE);
		d.setAlpha(0);
		this.getWindow().setBackgroundDrawable(d);
		setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
		buildViews();
		this.setContentView(rootLayout);
		// Swallow the back key so the dialog cannot be dismissed with it
		this.setOnKeyListener(new android.content.DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
							 KeyEvent event) {
				// Only the ACTION_UP of back is consumed, while ACTION_DOWN returns false and
				// passes on; this is enough because Dialog acts on back at key-up.
				if((keyCode==android.view.KeyEvent.KEYCODE_BACK) &&
						(event.getAction()==android.view.KeyEvent.ACTION_UP)) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		// Together with the key listener, this leaves the dialog's own buttons as the only way for
		// the user to close it.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Tablets get half the shorter screen side plus 60 dp. Phones get the shorter side minus 60 or
	 * 80 raw pixels, and height is always two thirds of width. For example, a 1080 x 1920 phone
	 * gives width 1080 - 60 = 1020 and height 680.
	 */
	public void setDialogSize(int width, int height) {
		if(GosuSDKUtils.isTablet(context)){
			dialogWidth = Math.min(width, height)/2 + (int) UiUtils.dpToPx(60, context);
		}else if(width<height){
			dialogWidth = width - 60;
		}else{
			dialogWidth = height - 80;
		}
		dialogHeight = dialogWidth*2/3;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Focus is read before dispatch so the keyboard logic runs only when an EditText held
		// focus as the touch arrived. It is read again afterwards because the touch may have moved
		// focus.
		View v = this.getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			View w = this.getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Moves the raw screen point into the focused view's parent coordinates by offsetting
			// it with the view's on-screen position and its left and top. For a view at left 90
			// whose screen x is 200, a raw x of 150 gives 40, which lies left of 90 and counts as
			// outside.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when a touch lifts outside the focused field; touches
			// inside it leave the keyboard open.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}

		}
		// The normal dispatch result is returned unchanged, so hiding the keyboard never consumes
		// the touch.
		return ret;
	}

	/**
	 * Builds the tree top to bottom inside dialogContent: a title row, a phone block holding the
	 * two texts and the code row, and an action row with the buttons.
	 */
	@SuppressLint("NewApi")
	public void buildViews() {
		int sdkVersion = Build.VERSION.SDK_INT;
		rootLayout = new LinearLayout(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
		shape.setCornerRadius(UiUtils.dpToPx(5, context));
		shape.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		rootLayout.setLayoutParams(rootParams);
		// setBackground exists only from API 16, so older versions fall back to the deprecated
		// setBackgroundDrawable.
		if(sdkVersion< Build.VERSION_CODES.JELLY_BEAN) {
			rootLayout.setBackgroundDrawable(shape);
		} else {
			rootLayout.setBackground(shape);
		}

			LinearLayout dialogContent = new LinearLayout(context);
			LinearLayout.LayoutParams dialogContainerParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			dialogContainerParams.setMargins(0, 0, 0, 0);
			dialogContent.setLayoutParams(dialogContainerParams);
			dialogContent.setOrientation(LinearLayout.VERTICAL);
			dialogContent.setGravity(Gravity.CENTER_HORIZONTAL);
			rootLayout.addView(dialogContent);

			// The rows take 1, 5/2 and 3/2 of title_height, which adds up to the whole
			// dialogHeight. With dialogHeight 680, title_height is 136 and the rows are 136, 340
			// and 204.
			int title_height = dialogHeight/5;
			// Horizontal inset, in pixels, shared by the phone block, the code row and both
			// buttons.
			int pad = (int) UiUtils.dpToPx(30, context);
			int img_padding = title_height/4;

			RelativeLayout titleLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, title_height);
			titleLayoutParams.setMargins(0, 0, 0, 0);
			titleLayout.setLayoutParams(titleLayoutParams);
			dialogContent.addView(titleLayout);

			TextView titleTextView = new TextView(context);
			RelativeLayout.LayoutParams titleTextParams = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleTextView.setLayoutParams(titleTextParams);
			titleTextView.setText(GosuSDKUtils.isEnglishLanguage() ? "Active ID" : "Bảo Vệ Tài Khoản");
			titleTextView.setTextSize(19);
			titleTextView.setTypeface(null, Typeface.NORMAL);
			titleTextView.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			titleLayout.addView(titleTextView);

			// The icon is looked up on the classpath first, then in assets, then as a packaged
			// drawable. Each later source is tried only when the earlier one returned null.
			Bitmap backImgBitmap = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_btn_back_normal.png"));
			if(backImgBitmap == null){
				backImgBitmap = GosuSDKUtils.decodeAsset(getContext(), "gss_btn_back_normal.png");
			}
			if(backImgBitmap == null){
				backImgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
			}
			ImageView backImgView = new ImageView(context);
			backImgView.setId(1);
			RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(title_height, title_height);
			backButtonParams.setMargins(img_padding, img_padding, img_padding, img_padding);
			backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backImgView.setLayoutParams(backButtonParams);
			backImgView.setScaleType(ImageView.ScaleType.CENTER);
			backImgView.setAdjustViewBounds(true);
			backImgView.setImageDrawable(
					UiUtils.createDrawableSelector(
							GosuSDKUtils.bitmapToDrawable(context, backImgBitmap), 
							GosuSDKUtils.bitmapToDrawable(context, backImgBitmap)));
			backImgView.setBackgroundColor(Color.TRANSPARENT);
			backImgView.setOnClickListener(this);

			RelativeLayout phoneNumberLayout = new RelativeLayout(context);
			// title_height*3/2 of this block goes to the two texts and one title_height to the
			// code row placed below them.
			phoneNumberLayout.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, title_height*5/2));
			dialogContent.addView(phoneNumberLayout);

			LinearLayout phoneContainer = new LinearLayout(context);
			// The code row's BELOW rule refers to this id, which is resolved among
			// phoneNumberLayout's children.
			phoneContainer.setId(1);
			RelativeLayout.LayoutParams phoneContainerParams = 
					new RelativeLayout.LayoutParams(dialogWidth, title_height*3/2);
			phoneContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			phoneContainerParams.setMargins(pad, 0, pad, 0);
			phoneContainer.setLayoutParams(phoneContainerParams);
			phoneContainer.setOrientation(LinearLayout.VERTICAL);
			phoneContainer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			phoneNumberLayout.addView(phoneContainer);

			TextView phonenumberTitleTextView = new TextView(context);
			phonenumberTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			phonenumberTitleTextView.setPadding(0, 5, 0, 0);
			phonenumberTitleTextView.setTextSize(15);
			phonenumberTitleTextView.setTypeface(null, Typeface.ITALIC);
			phonenumberTitleTextView.setTextColor(Color.parseColor(SdkSettings.colorWhite));
			// Html.fromHtml turns the inline font tags into color spans, so the label shows dark
			// and SdkSettings.phoneNumber shows in the accent color.
			String description = GosuSDKUtils.isEnglishLanguage() ? 
					"<font color=#222222>Phonenumber: </font> <font color=#D79015>" + SdkSettings.phoneNumber + "<font color=#222222>" : 
						"<font color=#222222>Số điện thoại: </font> <font color=#D79015>" + SdkSettings.phoneNumber + "<font color=#222222>";
					phonenumberTitleTextView.setText(Html.fromHtml(description));

					phoneContainer.addView(phonenumberTitleTextView);

					TextView phonenumberDescriptionTextView = new TextView(context);
					// Id 3 matches the SEND_SMS permission branch in onClick.
					phonenumberDescriptionTextView.setId(3);
					phonenumberDescriptionTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					phonenumberDescriptionTextView.setPadding(0, 5, 0, 0);
					phonenumberDescriptionTextView.setTextSize(11);
					phonenumberDescriptionTextView.setTypeface(null, Typeface.NORMAL);
					phonenumberDescriptionTextView.setTextColor(Color.parseColor(SdkSettings.colorWhite));
					// The hint tells the user to text "ID" followed by SdkSettings.lastUrl to
					// SdkSettings.serviceId, with both values in the accent color.
					phonenumberDescriptionTextView.setText(Html.fromHtml(GosuSDKUtils.isEnglishLanguage() ? 
							"<font color=#222222>If you can't get OTP code, please write SMS by syntax:</font> <font color=#D79015> ID " + SdkSettings.lastUrl + "</font><font color=#222222> Send </font><font color=#D79015>" + SdkSettings.serviceId + "</font>" : 
								"<font color=#222222>Nếu bạn không nhận được mã OTP, vui lòng soạn tin nhắn theo cú pháp:</font> <font color=#D79015> ID " + SdkSettings.lastUrl + "</font><font color=#222222> gửi </font><font color=#D79015>" + SdkSettings.serviceId + "</font>"));
					phoneContainer.addView(phonenumberDescriptionTextView);

					RelativeLayout otpContainer = new RelativeLayout(context);
					otpContainer.setId(4);
					RelativeLayout.LayoutParams otpContainerParams = new RelativeLayout.LayoutParams(dialogWidth, title_height);
					otpContainerParams.addRule(RelativeLayout.BELOW, phoneContainer.getId());
					otpContainerParams.setMargins(0, 0, 0, 0); //left, top, right, bottom
					otpContainer.setPadding(pad, 0, pad, 0);
					otpContainer.setLayoutParams(otpContainerParams);
					phoneNumberLayout.addView(otpContainer);

					//key icon
					Bitmap keyImgBitmap = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_ic_key.png"));
					if(keyImgBitmap == null){
						keyImgBitmap = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_key.png");
					}
					if(keyImgBitmap == null){
						keyImgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_key);
					}
					ImageView keyImgView = new ImageView(context);
					keyImgView.setId(5);
					// The key icon is a square a third of title_height wide, centered vertically
					// at the row's left edge.
					RelativeLayout.LayoutParams keyImgViewParams =
							new RelativeLayout.LayoutParams(title_height/3, title_height/3);
					keyImgViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					keyImgViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					keyImgViewParams.setMargins(0, 0, 0, 0);
					keyImgView.setPadding(0, 0, 0, 0);
					keyImgView.setLayoutParams(keyImgViewParams);
					keyImgView.setImageBitmap(keyImgBitmap);
					otpContainer.addView(keyImgView);

					otpInput = new EditText(context);
					otpInput.setId(6);
					RelativeLayout.LayoutParams otpInputParams =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, title_height - 10);
					otpInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
					otpInputParams.addRule(RelativeLayout.RIGHT_OF, keyImgView.getId());
					otpInputParams.setMargins(0, 0, 0, 0);
					otpInput.setLayoutParams(otpInputParams);
					otpInput.setPadding(pad/3, 0, 0, 0);
					otpInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "OTP code" : "Mã OTP");
					otpInput.setSingleLine(true);
					otpInput.setBackgroundColor(Color.TRANSPARENT);
					otpInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
					otpInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
					// IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering
					// the dialog in landscape. No editor-action listener is set, so Done does not
					// submit.
					otpInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
					otpContainer.addView(otpInput);

					View otpUnderLine = new View(context);
					RelativeLayout.LayoutParams otpUnderLineParams =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
					// A 1 px line under the field in the dark text color, drawn because the
					// field's own background is transparent.
					otpUnderLineParams.addRule(RelativeLayout.BELOW, otpInput.getId());
					otpUnderLine.setPadding(0, 5, 0, 0);
					otpUnderLine.setLayoutParams(otpUnderLineParams);
					otpUnderLine.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
					otpContainer.addView(otpUnderLine);

					RelativeLayout actionButtonLayout = new RelativeLayout(context);
					actionButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, title_height*3/2));
					dialogContent.addView(actionButtonLayout);

					// Half the width left between the two pads, minus 6 px. With dialogWidth 1020
					// and pad 90, this is (1020 - 180) / 2 - 6 = 414.
					int button_width = (dialogWidth - pad*2)/2-6;
					GradientDrawable submitShape = new GradientDrawable();
					submitShape.setShape(GradientDrawable.RECTANGLE);
					// A radius of half the button height fully rounds the ends, since the button
					// is title_height tall.
					submitShape.setCornerRadius(title_height/2);
					submitShape.setColor(Color.parseColor(SdkSettings.colorDarkText));

					Button submitButton = new Button(context);
					// Id 7 selects the submit branch in onClick.
					submitButton.setId(7);
					RelativeLayout.LayoutParams submitButtonParams = new RelativeLayout.LayoutParams(button_width, title_height);
					submitButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					submitButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					submitButtonParams.setMargins(0, 0, pad, 0); //left, top, right, bottom
					submitButton.setPadding(3, 0, 0, 0);
					submitButton.setLayoutParams(submitButtonParams);
					submitButton.setBackground(UiUtils.createDrawableSelector(submitShape, submitShape));
					submitButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Submit" : "Gửi");
					// Clearing the transformation method drops the platform's default all-caps
					// rendering, so the label shows exactly as written.
					submitButton.setTransformationMethod(null);
					submitButton.setTextSize(17);
					submitButton.setTypeface(null, Typeface.NORMAL);
					submitButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
					submitButton.setSelected(true);
					submitButton.setOnClickListener(this);
					actionButtonLayout.addView(submitButton);

					TextView reSendCode_textButton = new TextView(context);
					// Id 8 selects the branch in onClick that opens PhoneBindDialog or just
					// closes.
					reSendCode_textButton.setId(8);
					RelativeLayout.LayoutParams resendButtonParams =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					resendButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					resendButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					resendButtonParams.setMargins(pad, 0, 0, 0); //left, top, right, bottom
					reSendCode_textButton.setPadding(0, 0, 3, 0);
					reSendCode_textButton.setLayoutParams(resendButtonParams);

					if (GosuSDKUtils.isEnglishLanguage()) {
						reSendCode_textButton.setText(showNextDialog ? "Refresh Code" : "Close");
					} else {
						reSendCode_textButton.setText(showNextDialog ? "Nhận lại Code" : "Đóng");
					}
					
					reSendCode_textButton.setGravity(Gravity.LEFT);
					reSendCode_textButton.setTextSize(17);
					reSendCode_textButton.setTypeface(null, Typeface.NORMAL);
					reSendCode_textButton.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
					reSendCode_textButton.setOnClickListener(this);
					actionButtonLayout.addView(reSendCode_textButton);

	}

	@Override
	public void onClick(View v) {
		// Dispatch uses the ids set in buildViews; an id without a case does nothing.
		switch (v.getId()){
		case 3:
			// Requires an Activity context. SEND_SMS is requested only on API 23 and above when it
			// is not yet granted. The result goes to the Activity under
			// SdkSettings.requestCodeProfile, and this dialog does nothing further.
			Activity activity = ((Activity)context);
			if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, SdkSettings.requestCodeProfile);
			}
			return;
		case 7:
			// The emptiness check uses the trimmed text, and no request is made when it fails.
			if(otpInput.getText().toString().trim().equals("")){
				otpInput.setError(GosuSDKUtils.isEnglishLanguage() ? "OTP Code invalid." : "Mã OTP không đúng");
				return;
			}
			// The request carries the stored phone number and the trimmed code, so any spaces the
			// user typed around the code are not sent.
			GosuApiClient apiClient = new GosuApiClient(context);
			apiClient.fetchGameRole(SdkSettings.phoneNumber, otpInput.getText().toString().trim(), new GosuApiClient.ResultCallback() {

				@Override
				public void onSuccess6(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// Only a "code" of "1" counts as activated, and any other value is treated
						// as a failure. A body that is not JSON, or has no "code" key, throws
						// JSONException and ends in the error_code -1 branch.
						if(json.getString("code").equals("1")){
							// Success is reported to the callback first, then the alert is shown,
							// smsStatus is set to 1 and the loading indicator is cleared.
							callback.onLoginSuccess(SdkSettings.currentUserId, SdkSettings.lastUrl, GosuSDKUtils.getAccessToken(context));
							GosuSdkCore.instance.showAlert("Success!", "You have actived ID success.");
							SdkSettings.smsStatus = 1;
							GosuSdkCore.instance.showLoading(context, false);
							// UserInfoDialog gets the same callback and opens only when
							// showNextDialog is true; this dialog dismisses either way.
							if(showNextDialog) new UserInfoDialog(context, callback).show();
							dismiss();
						}else{
							// Every failure path clears the loading indicator before showing its
							// alert. The dialog stays open, so the user can correct the code and
							// submit again.
							GosuSdkCore.instance.showLoading(context, false);
							if(GosuSDKUtils.isEnglishLanguage()){
								GosuSdkCore.instance.showAlert("Fail!", "Actice ID fail, please try again.");
							}else{
								GosuSdkCore.instance.showAlert("Thông báo!", "Kích hoạt tài khoản thất bại, vui lòng thử lại.");
							}
						}
					} catch (JSONException e) {
						GosuSdkCore.instance.showLoading(context, false);
						if(GosuSDKUtils.isEnglishLanguage()){
							GosuSdkCore.instance.showAlert("Fail!", "Request has fail, please try again. (error_code: -1)");
						}else{
							GosuSdkCore.instance.showAlert("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
						}
					}
				}

				@Override
				public void onFailure() {
					GosuSdkCore.instance.showLoading(context, false);
					if(GosuSDKUtils.isEnglishLanguage()){
						GosuSdkCore.instance.showAlert("Fail!", "Request has fail, please try again. (error_code: -3)");
					}else{
						GosuSdkCore.instance.showAlert("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
					}
				}
			});
			// Called after fetchGameRole returns. The callbacks above are what turn it off again.
			GosuSdkCore.instance.showLoading(context, true);
			return;
		case 8:
			// With showNextDialog true, the button reads as a code refresh and opens
			// PhoneBindDialog with 1 and the same callback. With it false, the button reads
			// "Close" and only dismiss runs.
			if(showNextDialog) new PhoneBindDialog(1, context, callback).show();
			dismiss();
			return;
		}

	}
}
